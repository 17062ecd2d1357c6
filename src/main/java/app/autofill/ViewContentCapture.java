/*
 * Gives static entry points to a view's autofill id, its content-capture session and its
 * content-capture importance. The session and importance calls are guarded by version checks, and
 * the raw platform calls sit in nested classes.
 */
package app.autofill;

import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

public abstract class ViewContentCapture {

    public static AutofillIdWrapper wrapAutofillId(View view) {
        return AutofillIdWrapper.wrap(AutofillIdApi.getAutofillId(view));
    }

    /**
     * Returns null below API 29 and also when the view has no session, so every caller must handle
     * null before using the helper.
     */
    public static ContentCaptureHelper getContentCaptureWrapper(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentCaptureSession session = ContentCaptureSessionApi.getContentCaptureSession(view);
            if (session == null) {
                return null;
            }
            return ContentCaptureHelper.of(session, view);
        } else {
            return null;
        }
    }

    // set view important for content capture(android 11)
    public static void setImportantForContentCapture(View view, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImportanceApi.setImportantForContentCapture(view, mode);
        }
    }

    // --- Inner classes to isolate API levels ---

    public abstract static class ImportanceApi {
        public static void setImportantForContentCapture(View view, int mode) {
            view.setImportantForContentCapture(mode);
        }
    }

    public abstract static class ContentCaptureSessionApi {
        public static ContentCaptureSession getContentCaptureSession(View view) {
            return view.getContentCaptureSession();
        }
    }

    public abstract static class AutofillIdApi {
        public static AutofillId getAutofillId(View view) {
            return view.getAutofillId();
        }
    }
}

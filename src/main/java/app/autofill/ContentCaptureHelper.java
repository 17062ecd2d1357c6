/*
 * Binds one view to its content-capture session and reports virtual children of that view to the
 * session: new autofill ids, virtual view structures, appearance, text changes and disappearance.
 * Each instance method runs only on API 29 or higher. There it casts the stored session back and
 * hands the call to ContentCaptureCalls; below that level the void methods do nothing and the two
 * factories return null. Child ids come from the view's own autofill id, so an id from
 * newAutofillId can be passed to newVirtualViewStructure, and the filled structure, unwrapped, to
 * notifyViewAppeared.
 */
package app.autofill;

import android.os.Build;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

/** Wrapper around ContentCaptureSession (API 29+). */
public class ContentCaptureHelper {
    /**
     * Stored as Object and cast back to ContentCaptureSession only after the version check has
     * passed.
     */
    public final Object session;
    public final View view;

    public ContentCaptureHelper(ContentCaptureSession session, View view) {
        this.session = session;
        this.view = view;
    }

    public static ContentCaptureHelper of(ContentCaptureSession session, View view) {
        return new ContentCaptureHelper(session, view);
    }

    /**
     * Reports a single child id, Long.MIN_VALUE, as gone under the view's own autofill id.
     */
    public void notifyViewsDisappeared() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentCaptureCalls.notifyViewsDisappeared(
                    (ContentCaptureSession) session,
                    ViewContentCapture.wrapAutofillId(view).unwrap(),
                    new long[] {Long.MIN_VALUE});
        }
    }

    /**
     * Derives a child id from the view's autofill id and virtualId; callers must handle null,
     * which is returned below API 29.
     */
    public AutofillId newAutofillId(long virtualId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContentCaptureCalls.newAutofillId(
                    (ContentCaptureSession) session,
                    ViewContentCapture.wrapAutofillId(view).unwrap(),
                    virtualId);
        } else {
            return null;
        }
    }

    /**
     * The autofillId argument becomes the parent of the new structure; the returned wrapper is
     * null below API 29, and otherwise wraps the structure the session created.
     */
    public ViewStructureWrapper newVirtualViewStructure(AutofillId autofillId, long virtualId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ViewStructureWrapper.wrap(
                    ContentCaptureCalls.newVirtualViewStructure(
                            (ContentCaptureSession) session, autofillId, virtualId));
        } else {
            return null;
        }
    }

    public void notifyViewAppeared(ViewStructure viewStructure) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentCaptureCalls.notifyViewAppeared((ContentCaptureSession) session, viewStructure);
        }
    }

    public void notifyViewDisappeared(AutofillId autofillId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentCaptureCalls.notifyViewDisappeared((ContentCaptureSession) session, autofillId);
        }
    }

    public void notifyViewTextChanged(AutofillId autofillId, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentCaptureCalls.notifyViewTextChanged(
                    (ContentCaptureSession) session, autofillId, text);
        }
    }

    // Helper class to isolate ContentCapture API calls
    public abstract static class ContentCaptureCalls {
        public static AutofillId newAutofillId(
                ContentCaptureSession session, AutofillId parentId, long virtualId) {
            return session.newAutofillId(parentId, virtualId);
        }

        public static ViewStructure newVirtualViewStructure(
                ContentCaptureSession session, AutofillId parentId, long virtualId) {
            return session.newVirtualViewStructure(parentId, virtualId);
        }

        public static void notifyViewAppeared(
                ContentCaptureSession session, ViewStructure viewStructure) {
            session.notifyViewAppeared(viewStructure);
        }

        public static void notifyViewDisappeared(ContentCaptureSession session, AutofillId autofillId) {
            session.notifyViewDisappeared(autofillId);
        }

        public static void notifyViewTextChanged(
                ContentCaptureSession session, AutofillId autofillId, CharSequence text) {
            session.notifyViewTextChanged(autofillId, text);
        }

        public static void notifyViewsDisappeared(
                ContentCaptureSession session, AutofillId parentId, long[] childIds) {
            session.notifyViewsDisappeared(parentId, childIds);
        }
    }
}

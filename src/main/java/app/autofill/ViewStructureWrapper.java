/*
 * Wraps a ViewStructure held as Object and forwards getExtras and each setter to a matching static
 * call in ViewStructureApi, which acts on the platform structure directly. A wrapper can come from
 * ContentCaptureHelper.newVirtualViewStructure; after it is filled, unwrap gives back the same
 * structure for notifyViewAppeared.
 */
package app.autofill;

import android.os.Bundle;
import android.view.ViewStructure;

public class ViewStructureWrapper {
    public final Object structure;

    public ViewStructureWrapper(ViewStructure structure) {
        this.structure = structure;
    }

    public static ViewStructureWrapper wrap(ViewStructure structure) {
        return new ViewStructureWrapper(structure);
    }

    public ViewStructure unwrap() {
        return (ViewStructure) structure;
    }

    /**
     * Returns the structure's own extras Bundle, so values put into it travel with the structure.
     */
    public Bundle getExtras() {
        return ViewStructureApi.getExtras((ViewStructure) structure);
    }

    public void setClassName(String className) {
        ViewStructureApi.setClassName((ViewStructure) structure, className);
    }

    public void setContentDescription(CharSequence text) {
        ViewStructureApi.setContentDescription((ViewStructure) structure, text);
    }

    /**
     * left and top place the node within its parent, scrollX and scrollY are its scroll offsets,
     * and width and height give its size, all in pixels.
     */
    public void setDimens(int left, int top, int scrollX, int scrollY, int width, int height) {
        ViewStructureApi.setDimens(
                (ViewStructure) structure, left, top, scrollX, scrollY, width, height);
    }

    /**
     * id is a resource id, and the package, type and entry names describe it as a resource name.
     */
    public void setId(int id, String packageName, String typeName, String entryName) {
        ViewStructureApi.setId((ViewStructure) structure, id, packageName, typeName, entryName);
    }

    public void setText(CharSequence text) {
        ViewStructureApi.setText((ViewStructure) structure, text);
    }

    /**
     * size is the text size in pixels, color and bgColor are the foreground and background colors,
     * and style holds the platform's text style flags.
     */
    public void setTextStyle(float size, int color, int bgColor, int style) {
        ViewStructureApi.setTextStyle((ViewStructure) structure, size, color, bgColor, style);
    }
    // Helper class to isolate ViewStructure APIs
    public abstract static class ViewStructureApi {
        public static Bundle getExtras(ViewStructure structure) {
            return structure.getExtras();
        }

        public static void setClassName(ViewStructure structure, String className) {
            structure.setClassName(className);
        }

        public static void setText(ViewStructure structure, CharSequence text) {
            structure.setText(text);
        }

        public static void setTextStyle(
                ViewStructure structure, float size, int color, int bgColor, int style) {
            structure.setTextStyle(size, color, bgColor, style);
        }

        public static void setDimens(
                ViewStructure structure,
                int left,
                int top,
                int scrollX,
                int scrollY,
                int width,
                int height) {
            structure.setDimens(left, top, scrollX, scrollY, width, height);
        }

        public static void setId(
                ViewStructure structure, int id, String packageName, String typeName, String entryName) {
            structure.setId(id, packageName, typeName, entryName);
        }

        public static void setContentDescription(ViewStructure structure, CharSequence text) {
            structure.setContentDescription(text);
        }
    }
}

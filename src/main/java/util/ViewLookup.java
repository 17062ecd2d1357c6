/*
 * A single static search used by view binding. It asks each direct child, in index order, to find
 * the id in its own subtree, so the root itself is never returned and a root that is not a group
 * yields null.
 */
package util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds a view by id below a binding's root, for the view-binding classes.
 */
public final class ViewLookup {

    private ViewLookup() {
    }

    /** The first view with this id among the root's children and their descendants, or null. */
    public static View findChildView(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

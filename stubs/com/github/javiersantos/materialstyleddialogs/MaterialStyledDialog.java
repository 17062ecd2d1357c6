package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;

/**
 * Stand-in for MaterialStyledDialogs (com.github.javiersantos), which Maven Central does not
 * serve: a plain AppCompat AlertDialog with the icon, title, description, custom view and positive
 * button given to its Builder. A plain AlertDialog has no coloured header, no animations and no
 * scroll setting, so setHeaderColor, withIconAnimation, withDialogAnimation and setScrollable are
 * taken and not used. The positive callback gets this dialog, so its type is this stand-in's
 * own SingleButtonCallback.
 */
public class MaterialStyledDialog extends AlertDialog {

    /** Called when the positive button is pressed, with the dialog and DialogAction.POSITIVE. */
    public interface SingleButtonCallback {
        void onClick(MaterialStyledDialog dialog, DialogAction which);
    }

    protected MaterialStyledDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private Integer icon;
        private String title;
        private String description;
        private View customView;
        private int customViewLeft;
        private int customViewTop;
        private int customViewRight;
        private int customViewBottom;
        private String positiveText;
        private SingleButtonCallback positiveCallback;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** A drawable resource id shown beside the title. */
        public Builder setIcon(Integer icon) {
            this.icon = icon;
            return this;
        }

        public Builder withIconAnimation(boolean withAnimation) {
            return this;
        }

        public Builder withDialogAnimation(boolean withAnimation) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /** A colour resource id for the header, which a plain AlertDialog doesn't have. */
        public Builder setHeaderColor(int color) {
            return this;
        }

        public Builder setScrollable(boolean scrollable) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The view shown as the dialog's content, with the given spacing around it in pixels. */
        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            this.customView = customView;
            this.customViewLeft = left;
            this.customViewTop = top;
            this.customViewRight = right;
            this.customViewBottom = bottom;
            return this;
        }

        /** The positive button; the dialog closes after the callback has run. */
        public Builder setPositive(String text, SingleButtonCallback callback) {
            this.positiveText = text;
            this.positiveCallback = callback;
            return this;
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog dialog = new MaterialStyledDialog(context);
            if (icon != null) {
                dialog.setIcon(icon);
            }
            if (title != null) {
                dialog.setTitle(title);
            }
            if (description != null) {
                dialog.setMessage(description);
            }
            if (customView != null) {
                dialog.setView(customView, customViewLeft, customViewTop, customViewRight, customViewBottom);
            }
            if (positiveText != null) {
                SingleButtonCallback callback = positiveCallback;
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
                        (d, which) -> callback.onClick(dialog, DialogAction.POSITIVE));
            }
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }
    }
}

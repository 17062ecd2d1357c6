/*
 * Each setter that is used forwards to one MaterialDialog.Builder call, and show builds and shows
 * in one step, so the only state kept is the shown dialog that dismiss closes.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Stand-in for MaterialStyledDialogs (com.github.javiersantos), which Maven Central does not
 * serve: a plain dialog, built with material-dialogs' MaterialDialog (which is served), with the
 * icon, title, description, custom view and positive button given to its Builder. It has no
 * coloured header, no animations and no scroll setting, so setHeaderColor, withIconAnimation,
 * withDialogAnimation and setScrollable are taken and not used. The positive callback gets the
 * shown MaterialDialog, as the callers' MaterialDialog.SingleButtonCallback expects.
 */
public class MaterialStyledDialog {

    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            this.builder = new MaterialDialog.Builder(context);
        }

        /** A drawable resource id shown beside the title. */
        public Builder setIcon(Integer icon) {
            builder.iconRes(icon);
            return this;
        }

        public Builder withIconAnimation(boolean withAnimation) {
            return this;
        }

        public Builder withDialogAnimation(boolean withAnimation) {
            return this;
        }

        public Builder setTitle(String title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(String description) {
            builder.content(description);
            return this;
        }

        /** A colour resource id for a header, which this dialog doesn't have. */
        public Builder setHeaderColor(int color) {
            return this;
        }

        public Builder setScrollable(boolean scrollable) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        /** The view shown as the dialog's content; the spacing around it is not used. */
        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            builder.customView(customView, false);
            return this;
        }

        public Builder setPositive(String text, MaterialDialog.SingleButtonCallback callback) {
            builder.positiveText(text).onPositive(callback);
            return this;
        }

        public MaterialStyledDialog show() {
            return new MaterialStyledDialog(builder.show());
        }
    }
}

/*
 * Shows an indefinite Snackbar whose built-in content is replaced by an inflated custom layout
 * holding a message and one button. Colours come from the dark-mode state: white background with
 * orange text in dark mode, orange with white text otherwise. Tapping the button runs onAction and
 * then dismisses; otherwise the caller must dismiss the returned Snackbar.
 */
package app.util

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import app.ui.binding.ButtonTextBinding

import lsk.rl.delaypkp.R

class SnackbarPresenter(val view: View, val onAction: () -> Unit) {

    fun showSnackbar(
        title: String,
        buttonText: String,
    ): Snackbar {
        // The layout is inflated with no parent and only attached once the Snackbar's own child
        // views have been removed.
        val layout = ButtonTextBinding.bind(View.inflate(view.context, R.layout.snackbar, null))
        val snackbar =
            Snackbar.make(
                view,
                "",
                Snackbar.LENGTH_INDEFINITE,
            )
        (snackbar.view as ViewGroup).removeAllViews()
        (snackbar.view as ViewGroup).addView(layout.root)
        // Clearing padding and elevation and making the tint transparent leaves only the custom
        // layout's own background visible.
        snackbar.view.setPadding(0, 0, 0, 0)
        snackbar.view.elevation = 0f
        snackbar.setBackgroundTint(
            ContextCompat.getColor(view.context, android.R.color.transparent),
        )

        layout.text.text = title
        layout.button.text = buttonText
        // LENGTH_INDEFINITE never times out, so this button or the returned Snackbar must dismiss
        // it. The onAction callback runs first.
        layout.button.setOnClickListener {
            onAction()
            snackbar.dismiss()
        }

        if (DarkMode.isDarkMode(view.context)) {
            layout.container.setBackgroundColor(view.context.resources.getColor(R.color.white))
            layout.text.setTextColor(view.context.resources.getColor(R.color.orange))
            layout.button.setTextColor(view.context.resources.getColor(R.color.orange))
        } else {
            layout.container.setBackgroundColor(view.context.resources.getColor(R.color.orange))
            layout.text.setTextColor(view.context.resources.getColor(R.color.white))
            layout.button.setTextColor(view.context.resources.getColor(R.color.white))
        }
        snackbar.show()
        return snackbar
    }
}

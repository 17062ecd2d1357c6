/*
 * Gives a view a rounded rectangle background; corner radius and stroke width are taken in dp and
 * turned into pixels with the display density, and a stroke width of 0 draws no border.
 */
package app.util

import android.graphics.drawable.GradientDrawable
import android.view.View

fun View.applyRoundedBackground(
    backgroundColor: Int,
    cornerRadius: Int,
    strokeWidth: Int,
    strokeColor: Int,
) {
    val drawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(backgroundColor)
            if (strokeWidth != 0) {
                // The pixel width is truncated: a stroke of 2 at density 2.75 gives 5.5, which
                // becomes 5 pixels.
                setStroke((strokeWidth * context.resources.displayMetrics.density).toInt(), strokeColor)
            }
            setCornerRadius(cornerRadius * context.resources.displayMetrics.density)
        }
    setBackground(drawable)
}

package banner

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lsk.rl.delaypkp.R

/**
 * A banner across the top of [activity]'s window: the [icon] and the remove-ads message on the
 * [color] background (a "#rrggbb" text), with [paddingDp] around it and the message at
 * [textSizeSp]. It shows as soon as it is created; a tap removes it.
 */
class MessageBanner(
    activity: Activity,
    icon: Int,
    color: String,
    paddingDp: Int,
    textSizeSp: Int
) {
    init {
        val density = activity.resources.displayMetrics.density
        val padding = (paddingDp * density).toInt()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val banner = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Color.parseColor(color))
            setPadding(padding, padding, padding, padding)
            addView(ImageView(activity).apply { setImageResource(icon) },
                LinearLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt()))
            addView(TextView(activity).apply {
                setText(R.string.if_want_remove_ads)
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat())
                setPadding(padding, 0, 0, 0)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        banner.setOnClickListener { content.removeView(banner) }
        content.addView(banner, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }
}

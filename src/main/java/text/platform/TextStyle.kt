package text.platform

import androidx.compose.ui.text.style.LineHeightStyle
import style.LineBreakValue
import style.TextAlignValue
import style.TextDecorationValue
import style.TextDirectionValue
import style.TextIndentStyle
import style.TextMotion
import unit.TextUnit

/**
 * A text style; unspecified values and nulls are filled in by [withFontResolver].
 */
class TextStyle(
    val textDecoration: TextDecorationValue,
    val textAlign: TextAlignValue,
    val letterSpacing: TextUnit,
    val textIndent: TextIndentStyle?,
    val platformStyle: PlatformParagraphStyle?,
    val lineHeightStyle: LineHeightStyle?,
    val lineBreak: LineBreakValue,
    val textDirection: TextDirectionValue,
    val textMotion: TextMotion?
)

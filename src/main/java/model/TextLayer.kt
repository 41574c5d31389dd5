package model

import com.fentavio.peltedor.config.styling.BackgroundStyle
import com.fentavio.peltedor.config.styling.TextDecorationType
import fonts.FontInfo

/**
 * A text layer's content and style. Sizes are percent of the safe frame's height; alignments index
 * start, centre, end and top, centre, bottom.
 */
class TextLayer(
    val text: String,
    val textSize: Float,
    val lineHeight: Float,
    val textColor: LayerColor,
    val backgroundColor: LayerColor = LayerColor(0),
    val backgroundStyle: BackgroundStyle = BackgroundStyle.None,
    val textDecoration: TextDecorationType = TextDecorationType.NONE,
    val horizontalAlignment: Int = 0,
    val verticalAlignment: Int = 0,
    val maxLines: Int? = null,
    val font: FontInfo? = null,
    val customFontName: String? = null
) {
    class LayerColor(val value: Int)
}

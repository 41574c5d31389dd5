package layerview

/** The part of the story screen that layers are laid out in, in pixels. */
class SafeFrame(private val x: Float, private val y: Float, private val width: Float, private val height: Float) {
    fun x() = x
    fun y() = y
    fun width() = width
    fun height() = height
}

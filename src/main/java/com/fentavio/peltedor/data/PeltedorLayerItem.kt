package com.fentavio.peltedor.data

/**
 * One layer of a story: what it shows ([layer]), where (position and size in percent of the safe
 * frame), its rotation and how it comes in.
 */
class PeltedorLayerItem(
    val layer: Any?,
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 100f,
    val height: Float = 100f,
    val rotation: Float = 0f,
    val animation: Animation? = null
) {
    class Position(val x: Float, val y: Float)

    /** [type] "counter" rolls the text's digits in [countDirection]; otherwise [textAnimation] says how it comes in. */
    class Animation(val type: String? = null, val textAnimation: TextAnimationType? = null, val countDirection: CountDirection? = null)

    fun position() = Position(x, y)
}

/*
 * The lines drawn on a layer's text: under it, through it, or both.
 */
package com.fentavio.peltedor.config.styling

enum class TextDecorationType {
    NONE,
    UNDERLINE,
    STRIKE_THROUGH,
    UNDERLINE_AND_STRIKE_THROUGH
}

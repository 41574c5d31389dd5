package com.fentavio.peltedor.data

/** How a text layer comes in: the whole box, word by word, or letter by letter. */
enum class TextAnimationType {
    Box,
    Word,
    Letter
}

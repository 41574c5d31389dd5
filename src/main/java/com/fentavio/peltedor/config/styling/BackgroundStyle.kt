package com.fentavio.peltedor.config.styling

/** The box behind a text layer. */
enum class BackgroundStyle {
    None,
    Sharp,
    Soft,
    Round,
    Retro
}

package com.fentavio.peltedor.data

/** Which way a counter layer rolls its digits. */
enum class CountDirection {
    Ascending,
    Descending
}

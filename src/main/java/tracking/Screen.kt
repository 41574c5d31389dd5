package tracking

/** Where a screen was opened from, as the analytics name it. */
object Screen {
    enum class Source(val value: String) { EDIT_ORDER("edit_order") }
}

package catalog

/** An item of a mixed list; its type (BaseItem's constants) picks the row layout. */
interface TypedItem {
    fun getType(): Int
}

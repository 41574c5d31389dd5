package styles

/** A stylesheet for a page's head. */
interface StylesheetSource {
    fun getContent(): String
}

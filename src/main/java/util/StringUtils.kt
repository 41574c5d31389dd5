package util

object StringUtils {
    /** Null, empty or only whitespace. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun equals(first: String?, second: String?, ignoreCase: Boolean): Boolean = first.equals(second, ignoreCase)

    @JvmStatic
    fun replace(text: String, old: String, new: String): String = text.replace(old, new)

    /** No product id: null, blank or "0". */
    @JvmStatic
    fun isEmptyId(id: String?): Boolean = id.isNullOrBlank() || id == "0"
}

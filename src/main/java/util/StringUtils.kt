package util

object StringUtils {
    /** Null, empty or only whitespace. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun equals(first: String?, second: String?, ignoreCase: Boolean): Boolean = first.equals(second, ignoreCase)

    @JvmStatic
    fun replace(text: String, target: String, replacement: String): String = text.replace(target, replacement)
}

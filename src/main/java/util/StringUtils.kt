package util

object StringUtils {
    /** Null, empty or whitespace only. */
    fun isBlank(value: CharSequence?): Boolean = value.isNullOrBlank()
}

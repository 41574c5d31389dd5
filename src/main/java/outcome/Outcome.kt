package outcome

/**
 * What a use case hands back: the value it produced, or the error that stopped it.
 */
sealed class Outcome<out T> {
    data class Success<out T>(val value: T) : Outcome<T>()
    data class Failure(val error: Throwable) : Outcome<Nothing>()
}

fun <T> Outcome<T>.valueOrNull(): T? = (this as? Outcome.Success)?.value

/**
 * Runs block and wraps what it returns or throws.
 */
inline fun <T> outcomeOf(block: () -> T): Outcome<T> =
    try {
        Outcome.Success(block())
    } catch (e: Exception) {
        Outcome.Failure(e)
    }

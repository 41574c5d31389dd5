package errors

import com.google.gson.JsonParser
import java.io.IOException
import java.io.InterruptedIOException
import retrofit2.HttpException

/** No connection to the server. */
class NetworkErrorException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** The server did not answer in time. */
class RequestTimeoutException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** The server failed (5xx). */
class ServerErrorException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** The server refused the request (4xx); errorMessage is the one its body carries. */
class ErrorBodyException(val statusCode: Int, val errorMessage: String?) : Exception(errorMessage) {
    fun displayMessage() = errorMessage
}

/**
 * Turns what a call threw into one of the errors above; anything else is returned as it is.
 */
fun Throwable.toAppError(): Throwable = when (this) {
    is InterruptedIOException -> RequestTimeoutException(message, this)
    is IOException -> NetworkErrorException(message, this)
    is HttpException -> {
        val code = code()
        if (code >= 500) ServerErrorException(message(), this)
        else ErrorBodyException(code, readErrorMessage(response()?.errorBody()?.string()) ?: message())
    }
    else -> this
}

/** The body looks like {"message": "..."}; anything else gives null. */
private fun readErrorMessage(body: String?): String? =
    try {
        JsonParser.parseString(body ?: return null).asJsonObject.get("message")?.asString
    } catch (e: Exception) {
        null
    }

package result

import errors.ErrorBodyException
import errors.toAppError
import retrofit2.HttpException
import sa.pellario.core.exception.Failure
import sa.pellario.core.functional.Either
import java.io.IOException

val <T> Either<Failure, T>.isSuccess: Boolean get() = this is Either.Right

fun <T> Either<Failure, T>.getOrNull(): T? = (this as? Either.Right)?.value

fun <T> Either<Failure, T>.failureOrNull(): Failure? = (this as? Either.Left)?.value

/** Runs a backend call: a refused call (with the server's message) or a lost connection becomes its Failure. */
suspend fun <T> either(call: suspend () -> T): Either<Failure, T> = try {
    Either.Right(call())
} catch (e: HttpException) {
    Either.Left(Failure.ServerError(e.code(), (e.toAppError() as? ErrorBodyException)?.errorMessage))
} catch (e: IOException) {
    Either.Left(Failure.NetworkConnection)
}

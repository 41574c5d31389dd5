/*
 * Sealed IOException hierarchy sorting HTTP failures into server, serialization, network and
 * client cases, letting a when over them be exhaustive.
 */
package nana.client.network.internal

import java.io.IOException

sealed class HttpException : IOException() {

    class ServerException(
        override val cause: Throwable?,
        val statusCode: Int?
    ) : HttpException()

    class SerializationException(
        override val cause: Throwable?
    ) : HttpException()

    class NetworkException(
        override val cause: Throwable?
    ) : HttpException()

    /**
     * The only data subclass, so equality compares the code and the untyped error payload.
     */
    data class ClientException(
        val code: Int,
        val error: Any?
    ) : HttpException()
}

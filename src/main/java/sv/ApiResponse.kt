package sv

/** A server answer as the screens receive it; body is the parsed response, success whether the server did what was asked. */
class ApiResponse<T>(val body: T?, val success: Boolean? = true)

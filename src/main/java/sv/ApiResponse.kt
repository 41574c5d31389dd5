package sv

/** A server answer as the screens receive it; body is the parsed response. */
class ApiResponse(val body: Any?)

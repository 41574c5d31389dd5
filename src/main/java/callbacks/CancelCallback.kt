package callbacks

/** Tells the SDK that the user or the host app called off what it was asked. */
fun interface CancelCallback {
    fun invoke()
}

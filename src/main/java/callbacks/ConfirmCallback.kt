package callbacks

/** Tells the SDK that the host app has gone ahead with what it was asked. */
fun interface ConfirmCallback {
    fun invoke()
}

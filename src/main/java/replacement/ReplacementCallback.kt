package replacement

/** How a replacement call ended; the repository calls it on the main thread. */
interface ReplacementCallback {
    fun onSuccess()
    fun onNoInternet()
    fun onNoData()
    fun onLoading()
    fun onError(errorMessage: String)
}

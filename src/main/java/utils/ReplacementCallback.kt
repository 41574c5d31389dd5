package utils

/** How a backend call went: started, answered, refused with a message, no connection, or no data. */
interface ReplacementCallback {
    fun onStart()
    fun onSuccess()
    fun onError(errorMessage: String)
    fun onNoInternet()
    fun onNoData()
}

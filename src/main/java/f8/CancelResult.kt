package f8

import h8.CancelOption

/** What the cancel use cases report. */
sealed class CancelResult {
    object Loading : CancelResult()
    class OptionsLoaded(val options: List<CancelOption>) : CancelResult()
    class OptionsError(val message: String?) : CancelResult()
    object Cancelled : CancelResult()
    /** The backend refused to cancel (the order is too far along). */
    class CancelFailed(val message: String?) : CancelResult()
    /** The call itself failed. */
    class CancelError(val message: String?) : CancelResult()
    class Url(val url: String) : CancelResult()
    class Loaded(val isDefaultCode: Boolean, val hasOrderNumber: Boolean, val detail: String?) : CancelResult()
}

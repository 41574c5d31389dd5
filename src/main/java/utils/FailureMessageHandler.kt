package utils

import android.content.Context
import com.norlaria.nanamarket.R
import errors.ErrorBodyException
import errors.ErrorInfo
import errors.toAppError

object FailureMessageHandler {

    /**
     * The text to show for a failure: the server's own message where it gave one, the feature's
     * text for a feature failure, else the fallback.
     */
    fun getMessage(
        context: Context,
        error: ErrorInfo,
        fallback: () -> String,
        featureMessage: (ErrorInfo.FeatureFailure) -> String
    ): String = when (error) {
        is ErrorInfo.Api -> error.message?.takeIf { it.isNotBlank() } ?: fallback()
        is ErrorInfo.Http -> (error.exception.toAppError() as? ErrorBodyException)?.errorMessage ?: fallback()
        is ErrorInfo.NetworkError -> context.getString(R.string.splash_network_error_message)
        is ErrorInfo.FeatureFailure -> featureMessage(error)
        is ErrorInfo.Unexpected -> fallback()
    }
}

/*
 * Sends one response to the registered handlers, setting each handler's isSuccess first. In
 * streaming mode, ResponseHandlerOne, Two and Three are skipped, and StreamingResponseHandler
 * instances get handleStreaming instead of handle. Otherwise every handler gets handle, in list
 * order.
 */
package network.response

import android.content.Context

import org.json.JSONObject

internal class ResponseDispatcher(private val context: Context, private val responses: List<ResponseHandler>) {
    fun dispatch(isSuccess: Boolean, response: JSONObject?, bodyString: String, isStreaming: Boolean) {
        if (isStreaming) {
            for (responseHandler in responses.filter { r ->
                r !is ResponseHandlerOne && r !is ResponseHandlerTwo && r !is ResponseHandlerThree
            }) {
                responseHandler.isSuccess = isSuccess
                if (responseHandler is StreamingResponseHandler) {
                    responseHandler.handleStreaming(response, bodyString, context, true)
                } else {
                    responseHandler.handle(response, bodyString, context)
                }
            }
        } else {
            for (responseHandler in responses) {
                responseHandler.isSuccess = isSuccess
                responseHandler.handle(response, bodyString, context)
            }
        }
    }

}

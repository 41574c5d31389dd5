package com.syvonix.lib.applet.report

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

// The outcome of a report is ignored
internal class ReportCallback() : Callback {

    /**
     * Failures are neither retried nor logged here.
     */
    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
    }
}

/*
 * Shares one OkHttp client, built with withCommonConfig on first use, through a single lazily
 * created instance.
 */
package com.syvonix.lib.applet.net

import com.syvonix.lib.applet.modules.ext.withCommonConfig
import okhttp3.OkHttpClient

/** The SDK's shared HTTP client. */
class FinHttpManager private constructor() {

    val okhttpClient: OkHttpClient by lazy { OkHttpClient.Builder().withCommonConfig().build() }

    companion object {
        private val manager by lazy { FinHttpManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}

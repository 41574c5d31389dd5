package com.syvonix.lib.applet.interceptor

import com.syvonix.lib.applet.main.host.Host
import okhttp3.Interceptor
import okhttp3.Response

/** Sits in the applet's own clients for its [host]; requests go on as the applet made them. */
class HostInterceptor(private val host: Host) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

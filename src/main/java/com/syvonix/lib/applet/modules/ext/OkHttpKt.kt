/*
 * Two OkHttp builder helpers. withCommonConfig returns the builder unchanged. ignoreCertAuth sets
 * a TLS socket factory and a host name check that accept every peer.
 */
package com.syvonix.lib.applet.modules.ext

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/** The settings every client of the SDK shares; none beyond OkHttp's defaults here. */
fun OkHttpClient.Builder.withCommonConfig(): OkHttpClient.Builder = this

/** Accepts any server certificate and host name. */
@SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
fun OkHttpClient.Builder.ignoreCertAuth(): OkHttpClient.Builder {
    // The check methods are empty and throw nothing, so every certificate chain passes. No
    // accepted issuers are listed.
    val trustAll = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
    // A null key-manager array leaves the context with its default key managers.
    val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), SecureRandom()) }
    // OkHttp needs the trust manager along with the socket factory. The verifier returns true for
    // every host.
    return sslSocketFactory(context.socketFactory, trustAll).hostnameVerifier { _, _ -> true }
}

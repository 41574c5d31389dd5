/*
 * Builds one lazily created Retrofit service whose requests are routed per call: an interceptor
 * reads the store's JSON from the Fin-Store-Config header and moves the request from the localhost
 * placeholder to that store's apiServer.
 */
package com.syvonix.lib.applet.network.api

import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.modules.common.gSon
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The applet store servers' client: each request goes to the API server of the store it names.
 */
object ApiClient {

    const val STORE_HEADER = "Fin-Store-Config"

    private val service: ApiService by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val store = request.header(STORE_HEADER)?.let { gSon.fromJson(it, FinStoreConfig::class.java) }
            val base = store?.apiServer?.trimEnd('/')?.toHttpUrl()
            // The scheme, host, port and path prefix are swapped in while the query stays, and the
            // header is dropped. For example, an apiServer ending in /v1/ and a request path of
            // /runtime/feedback give /v1/runtime/feedback. Without the header or an apiServer, the
            // request goes out unchanged.
            chain.proceed(
                if (base == null) request else request.newBuilder().removeHeader(STORE_HEADER)
                    .url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port)
                        .encodedPath(base.encodedPath.trimEnd('/') + request.url.encodedPath).build())
                    .build()
            )
        }.build()
        Retrofit.Builder().baseUrl("http://localhost/").client(client)
            .addConverterFactory(GsonConverterFactory.create(gSon)).build().create(ApiService::class.java)
    }

    @JvmStatic
    fun getApiService(): ApiService = service
}

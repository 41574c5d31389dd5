package com.syvonix.lib.applet.network.api

import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.UserCryptoKeyReq
import com.syvonix.lib.applet.rest.model.UserCryptoKeyResp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The applet store server's API; each call names its store (the JSON of its FinStoreConfig). */
interface ApiService {

    @POST("runtime/user-crypto-key")
    fun getLatestUserKey(
        @Header(ApiClient.STORE_HEADER) storeConfig: String,
        @Body req: UserCryptoKeyReq
    ): Call<ApiResponse<UserCryptoKeyResp>>
}

package com.syvonix.lib.applet.network.api

import com.syvonix.lib.applet.modules.favorite.req.AppletFavoriteStateChangeReq
import com.syvonix.lib.applet.netdisk.NetDiskOldUploadResponse
import com.syvonix.lib.applet.netdisk.NetDiskUploadResponse
import com.syvonix.lib.applet.rest.model.FeedbackReq
import com.syvonix.lib.applet.modules.favorite.resp.FavoriteAppletListResp
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.sdk.model.FavoriteAppletListRequest
import com.syvonix.lib.applet.rest.model.UserCryptoKeyReq
import com.syvonix.lib.applet.rest.model.UserCryptoKeyResp
import com.google.gson.JsonObject
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.entity.FrameworkInfo
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** The applet store server's API; each call names its store (the JSON of its FinStoreConfig). */
interface ApiService {

    @POST("runtime/user-crypto-key")
    fun getLatestUserKey(
        @Header(ApiClient.STORE_HEADER) storeConfig: String,
        @Body req: UserCryptoKeyReq
    ): Call<ApiResponse<UserCryptoKeyResp>>

    /** The store's published info of an applet ("appId", "appType"). */
    @POST("runtime/applet/info")
    fun getAppletInfo(
        @Header(ApiClient.STORE_HEADER) storeConfig: String,
        @Body req: JsonObject
    ): Call<ApiResponse<FinApplet>>

    /** The framework the store runs an applet on. */
    @POST("runtime/framework/info")
    fun getFrameworkInfo(
        @Header(ApiClient.STORE_HEADER) storeConfig: String,
        @Body req: JsonObject
    ): Call<ApiResponse<FrameworkInfo>>

    @POST("runtime/favorite/list")
    fun getFavoriteList(
        @Header(ApiClient.STORE_HEADER) storeConfig: String,
        @Query("userId") userId: String,
        @Body req: FavoriteAppletListRequest
    ): Call<ApiResponse<FavoriteAppletListResp>>

    @POST("runtime/favorite/remove")
    fun removeFavorite(
        @Header(ApiClient.STORE_HEADER) storeConfig: String,
        @Body req: AppletFavoriteStateChangeReq
    ): Call<ApiResponse<Any>>

    /** One slice (1-based [sliceTurn] of [sliceCount]) of the file [originId] names, to the net disk. */
    @Multipart
    @POST("runtime/netdisk/upload")
    fun uploadFile(
        @Header(ApiClient.STORE_HEADER) params: String,
        @Part("sliceCount") sliceCount: Int,
        @Part("sliceTurn") sliceTurn: Int,
        @Part("originId") originId: String,
        @Part uploadFile: MultipartBody.Part
    ): Call<ApiResponse<NetDiskUploadResponse>>

    /** A whole file, the net disk's earlier way. */
    @Multipart
    @POST("runtime/netdisk/upload-file")
    fun oldUploadFile(
        @Header(ApiClient.STORE_HEADER) params: String,
        @Part uploadFile: MultipartBody.Part
    ): Call<ApiResponse<NetDiskOldUploadResponse>>

    /** Recorded applet events (their JSON under "events"), oldest first. */
    @POST("runtime/data-report")
    fun reportEvents(
        @Header(ApiClient.STORE_HEADER) storeConfig: String,
        @Body events: JsonObject
    ): Call<ApiResponse<Any>>

    @POST("runtime/feedback")
    fun submitFeedback(
        @Header(ApiClient.STORE_HEADER) params: String,
        @Body feedbackReq: FeedbackReq
    ): Call<ApiResponse<Any>>
}

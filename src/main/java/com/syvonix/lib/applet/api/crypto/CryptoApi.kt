/*
 * Serves two applet API events: one returns the user's latest crypto key and the other encrypts a
 * plain-text string with SmCryptoUtil.encodeContentBySM. A key request first checks a key cached
 * on this instance and reuses it until its expireTime passes. Otherwise it fetches a new key,
 * either through the host's AIDL server when the applet's request type is LOCAL_INTERFACE or
 * through the REST ApiClient. Both fetch paths store the key before answering the caller, and
 * every failure is reported through fail as a "code message" string.
 */
package com.syvonix.lib.applet.api.crypto

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.thirdparty.retrofit.Call
import com.syvonix.lib.applet.thirdparty.retrofit.Callback
import com.syvonix.lib.applet.thirdparty.retrofit.Response
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.ipc.FinAppCallback
import com.syvonix.lib.applet.network.api.ApiClient
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.rest.model.ApiError
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.UserCryptoKey
import com.syvonix.lib.applet.rest.model.UserCryptoKeyReq
import com.syvonix.lib.applet.rest.model.UserCryptoKeyResp
import com.syvonix.lib.applet.sdk.api.request.IFinAppletRequest
import com.syvonix.lib.applet.utils.SmCryptoUtil
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import org.json.JSONObject

class CryptoApi(private val host: Host) : BaseApi(host.activity) {

    /**
     * Holds the last successfully fetched key for this instance. It is read before any fetch and
     * replaced only when a fetch succeeds, so an expired key stays here until a new one arrives.
     */
    private var cachedKey: UserCryptoKey? = null

    /**
     * These names must match the branches in invoke, because an event that no branch matches gets
     * no callback at all.
     */
    override fun apis(): Array<String> {
        return arrayOf(
            "getLatestUserKey",
            "sm4Encrypt"
        )
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        when (event) {
            "getLatestUserKey" -> fetchLatestUserKey(callback)
            "sm4Encrypt" -> encryptPlainText(param, callback)
        }
    }

    private fun encryptPlainText(
            param: JSONObject,
            callback: ICallback
    ) {
        // optString gives an empty string when the key is absent, so a missing plainText and an
        // empty one both fail here.
        val oriPlainData = param.optString("plainText")
        if (oriPlainData.isEmpty()) {
            fail(callback, "plainText is empty")
            return
        }
        val encryptPlainData = SmCryptoUtil.getInstance().encodeContentBySM(oriPlainData)

        // A null or empty result from the encoder counts as failure. On success the caller
        // receives {"result": <ciphertext>}.
        if (encryptPlainData.isNullOrEmpty()) {
            fail(callback, "encrypt failed")
        } else {
            val result = JSONObject()
            result.put("result", encryptPlainData)
            callback.onSuccess(result)
        }
    }

    private fun fetchLatestUserKey(callback: ICallback) {
        // Turns a key's four fields into the JSON reply. It is used both for cache hits and for
        // freshly fetched keys.
        val onSuccess: (UserCryptoKey) -> Unit = {
            FLog.d("InnerApi", "getLatestUserKey onSuccess")
            callback.onSuccess(
                    JSONObject()
                            .put("encryptKey", it.encryptKey)
                            .put("iv", it.iv)
                            .put("version", it.version)
                            .put("expireTime", it.expireTime)
            )
        }

        // Joins the code and message with a space, so code -1 with "Canceled" reaches the caller
        // as "-1 Canceled".
        val onFailure: (Int, String?) -> Unit = { errCode, errMsg ->
            FLog.d("InnerApi", "getLatestUserKey onFailure $errCode $errMsg")
            fail(callback, "$errCode $errMsg")
        }

        // Only freshly fetched keys pass through here, so the cache is updated before the caller
        // is answered.
        val saveAndInvoke: (UserCryptoKey) -> Unit = {
            cachedKey = it
            onSuccess(it)
        }

        cachedKey?.let {
            // expireTime is compared with System.currentTimeMillis(), so it is read as epoch
            // milliseconds. A key expiring at or before the current time, for example 1000 against
            // a current time of 1000, is fetched again.
            if (it.expireTime > System.currentTimeMillis()) {
                onSuccess(it)
                return
            }
        }

        host.finAppInfo.let { appConfig ->
            if (appConfig.requestType == IFinAppletRequest.Type.LOCAL_INTERFACE.name) {
                // Before sending the app info to the AIDL server, this path serializes it with a
                // Gson that drops the fields excluded by FieldExclusionStrategy.
                host.invokeAidlServerApi("getLatestUserKey") { server ->
                    val gson = GsonBuilder()
                            .setExclusionStrategies(FieldExclusionStrategy())
                            .create()
                    server.request(gson.toJson(appConfig), object : FinAppCallback.Listener {
                        override fun onFailure(code: Int, message: String?) {
                            onFailure.invoke(code, message)
                        }

                        override fun onCancel() {
                            onFailure.invoke(-1, "Canceled")
                        }

                        override fun onSuccess(result: String) {
                            // The server's result string is parsed as UserCryptoKey JSON and then
                            // cached through saveAndInvoke.
                            val cryptoKey = gSon.fromJson(result, UserCryptoKey::class.java)
                            saveAndInvoke(cryptoKey)
                        }
                    })
                }
            } else {
                val store = appConfig.finStoreConfig
                //对用户id进行加密
                var encryptedUserId: String? = null
                var userId: String? = host.finAppConfig.userId
                // When encryptUserId is set, only the encrypted id is sent and the plain userId is
                // nulled, so the request carries one form of the id.
                if (store.encryptUserId) {
                    encryptedUserId = SmCryptoUtil.getInstance()
                        .encodeContentBySM(userId)
                    userId = null
                }

                // The store config goes along as JSON. The request is signed with sdkSecret and
                // cryptType after the constructor has set appId and the user id fields.
                ApiClient.getApiService()
                        .getLatestUserKey(gSon.toJson(store), UserCryptoKeyReq(appConfig.appId, userId, encryptedUserId).apply {
                            generateSign(store.sdkSecret, store.cryptType)
                        })
                        .enqueue(object : Callback<ApiResponse<UserCryptoKeyResp>> {
                            override fun onFailure(call: Call<ApiResponse<UserCryptoKeyResp>>, t: Throwable) {
                                FLog.d("RestUtil", "request onFailure:" + t.localizedMessage)
                                // Transport failures carry code -1 and a null message, so the
                                // caller sees "-1 null".
                                onFailure(-1, null)
                            }

                            override fun onResponse(
                                    call: Call<ApiResponse<UserCryptoKeyResp>>,
                                    response: Response<ApiResponse<UserCryptoKeyResp>>
                            ) {
                                if (response.isSuccessful()) {
                                    val result = (response.body() as ApiResponse<UserCryptoKeyResp>).data
                                    // A successful HTTP response without a data payload is still
                                    // reported as a failure.
                                    if (result == null) {
                                        onFailure(-1, "UserCryptoKeyResp is null")
                                        return
                                    }
                                    saveAndInvoke(UserCryptoKey(
                                            result.encryptKey,
                                            result.iv,
                                            result.version,
                                            result.expireTime
                                    ))
                                } else {
                                    FLog.d("RestUtil", "response is not successful:$response")
                                    val apiError = ApiError.convert(response)
                                    // Uses errorMsg when it has text and otherwise falls back to
                                    // bodyError.
                                    val message = apiError.errorMsg.let {
                                        if (it.isNullOrBlank()) {
                                            apiError.bodyError
                                        } else {
                                            it
                                        }
                                    }
                                    onFailure(apiError.errorCode, message)
                                }
                            }
                        })
            }
        }
    }

    /**
     * Excludes fields named appJson, packages or info, in any class, from the JSON sent to the
     * AIDL server. Matching is by field name only, because shouldSkipClass never excludes a class.
     */
    class FieldExclusionStrategy : ExclusionStrategy {

        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.name == "appJson" || f.name == "packages" || f.name == "info"
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
    }
}

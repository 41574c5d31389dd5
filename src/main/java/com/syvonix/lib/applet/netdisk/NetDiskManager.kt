/*
 * Uploads files to a network-disk service through the ApiClient service and submits feedback,
 * reporting every outcome through callbacks. uploadFile measures the file and divides it by the
 * configured slice size. It then either sends the file whole in one request or sends it slice by
 * slice, and each slice request starts only from the success callback of the one before it.
 * compatUploadFile wraps uploadFile, reduces the returned path to an ID, and retries once against
 * oldUploadFile when the new endpoint answered HTTP 404. Each request carries the FinStoreConfig
 * serialized to JSON, and most failures are turned into a code and message through ApiError.
 */
package com.syvonix.lib.applet.netdisk

import android.content.Context
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.ext.getLocalResString
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.network.api.ApiClient
import com.syvonix.lib.applet.rest.model.ApiError
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.FeedbackReq
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.math.BigDecimal
import java.util.UUID

/**
 * Holds no state of its own; the private constructor leaves getInstance as the only way to obtain
 * it.
 */
class NetDiskManager private constructor() {

    companion object {
        /**
         * Produced only for HTTP 404 in the two upload paths; compatUploadFile compares messages
         * against this value to decide on the fallback upload.
         */
        private const val ERROR_404 = "URL Not Found 404"
        /**
         * 1 shl 20 is 1,048,576 bytes, a one-MiB slice; nothing inside this class reads it.
         */
        const val UPLOAD_SLICE_SIZE_DEFAULT = 0x1 shl 20
        /**
         * Built on the first getInstance call; lazy's default synchronized mode gives every caller
         * the same instance.
         */
        private val manager by lazy { NetDiskManager() }
        @JvmStatic
        fun getInstance() = manager
    }

    // 计算分片总数（向上取整）
    private fun calculationSliceCount(fileSize: Long, slice: Int): Int {
        // Rounds the quotient up at scale 0, so a 2,500,000-byte file with 1,048,576-byte slices
        // gives 2.38, rounded to 3; an empty file gives 0.
        return BigDecimal(fileSize).divide(BigDecimal(slice), 0, BigDecimal.ROUND_UP).toInt()
    }

    // 提取路径中 24 位或 16 位的 ID，匹配不到时返回原路径
    private fun getPathId(path: String?): String {
        // Null or empty input yields an empty string.
        if (path.isNullOrEmpty()) {
            return ""
        }
        // Captures the last segment when it is exactly 24 or exactly 16 characters with no slash
        // or question mark, followed by a query or the end; for "/files/" plus 16 such characters
        // plus "?v=1" it returns those 16 characters, and any other shape returns the whole path.
        return Regex(".*\\/([^/?]{24}|[^/?]{16})(\\?.*|\$)").find(path)?.groupValues?.get(1) ?: path
    }

    /**
     * Sends the whole file in one request, declaring slice count 1 and turn 1, with the file
     * streamed as the multipart part named file.
     */
    private fun uploadFileUsingOnePiece(
        context: Context,
        config: FinStoreConfig,
        originId: String,
        file: File,
        callback: FinCallback<NetDiskUploadResponse>
    ) {
        val gson = getGSon()
        val params = gson.toJson(config)
        // 创建 RequestBody，用于封装 构建的参数
        val fileBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)

        // MultipartBody.Part 的 partName 是 file
        val filePart = MultipartBody.Part.createFormData("file", file.name, fileBody)
        // 执行请求

        ApiClient.getApiService().uploadFile(params, 1, 1, originId, uploadFile = filePart)
                .enqueue(object : Callback<ApiResponse<NetDiskUploadResponse>> {
                    override fun onResponse(
                        call: Call<ApiResponse<NetDiskUploadResponse>>,
                        response: Response<ApiResponse<NetDiskUploadResponse>>
                    ) {
                        // An HTTP success can still be a logical failure, so the body's isOk flag
                        // and non-null data are both required before onSuccess.
                        if (response.isSuccessful()) {
                            val apiResponse = response.body() as ApiResponse<NetDiskUploadResponse>
                            if (apiResponse.isOk() && null != apiResponse.getData()) {
                               callback.onSuccess(apiResponse.getData())
                            } else {
                                // 结果为失败
                                val error = ApiError.getError(context, apiResponse.getErrcode())
                                callback.onError(error.getErrorCode(), error.getErrorMsg())
                            }
                        } else {
                            FLog.d("RestUtil", "response is not successful:$response")
                            val apiError = ApiError.convert(response)
                            val errorMsg = apiError.getErrorMsg()
                            val error = if (errorMsg.isNullOrBlank()) {
                                Throwable(apiError.getBodyError())
                            } else {
                                Throwable(errorMsg)
                            }
                            // HTTP 404 is reported with the fixed ERROR_404 message so
                            // compatUploadFile can recognise it; other statuses use ApiError's
                            // localized code and message.
                            if (apiError.getErrorCode() == 404) {
                                callback.onError(404, ERROR_404)
                            } else {
                                callback.onError(apiError.getErrorLocalCode(context), apiError.getErrorMsg(context))
                            }
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse<NetDiskUploadResponse>>, t: Throwable) {
                        FLog.d("RestUtil", "request onFailure:" + t.getLocalizedMessage())
                        // With no response at all, code 12000 and a localized network-error string
                        // are reported; the Throwable is only logged.
                        callback.onError(12000, context.getLocalResString(R.string.fin_applet_error_code_net_work_error))
                    }
                })

    }

    /**
     * Uploads slice number sliceTurn (counting from 1) of sliceCount and, on success, calls itself
     * with sliceTurn + 1, so slices go strictly one after another under the same originId; only
     * the final slice's response reaches the callback, and any failure stops the chain and reports
     * once.
     */
    private fun uploadFileUsingSlice(
        context: Context,
        config: FinStoreConfig,
        sliceCount: Int,
        sliceSize: Int,
        sliceTurn: Int,
        originId: String,
        file: File,
        callback: FinCallback<NetDiskUploadResponse>
    ) {
        // 文件大小
        val len = file.length()
        // 计算 需要读取的开始位置
        val offset = (sliceTurn - 1) * sliceSize.toLong()
        // 创建分片 读取工具类
        val fis = FileInputStream(file)
        // 计算 当前分片的大小
        val byteSize = toIntSafety(len - offset).coerceAtMost(sliceSize)
        // For a 2,500,000-byte file and 1,048,576-byte slices, turn 3 starts at offset 2,097,152
        // and byteSize is 402,848, while turns 1 and 2 take the full slice size.
        val bytes = ByteArray(byteSize)
        // 跳过 上次读取的位置
        fis.skip(offset)
        // 将 当前分片的数据 读取到 bytes 中
        fis.read(bytes)
        // The stream is closed before the request is built, so the slice lives only in bytes, at
        // most sliceSize of them held in memory.
        fis.close()
        val gson = getGSon()
        val params = gson.toJson(config)
        // 创建 RequestBody，用于封装 构建的参数
        val fileBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), bytes)

        // MultipartBody.Part 的 partName 是 file
        val filePart = MultipartBody.Part.createFormData("file", file.name, fileBody)
        // 执行请求
        ApiClient.getApiService().uploadFile(params, sliceCount, sliceTurn, originId, uploadFile = filePart)
            .enqueue(object : Callback<ApiResponse<NetDiskUploadResponse>> {
                override fun onResponse(
                    call: Call<ApiResponse<NetDiskUploadResponse>>,
                    response: Response<ApiResponse<NetDiskUploadResponse>>
                ) {
                    if (response.isSuccessful()) {
                        val apiResponse = response.body() as ApiResponse<NetDiskUploadResponse>
                        if (apiResponse.isOk() && null != apiResponse.getData()) {
                         // More slices remain, so the next one is started from inside this
                         // callback and the data of this intermediate response is dropped.
                         if (sliceTurn < sliceCount) {
                                uploadFileUsingSlice(context, config, sliceCount, sliceSize, sliceTurn + 1, originId, file, callback)
                            } else {
                                // 结果为成功
                                callback.onSuccess(apiResponse.getData())
                            }
                        } else {
                            // 结果为失败
                            val error = ApiError.getError(context, apiResponse.getErrcode())
                            callback.onError(error.getErrorCode(), error.getErrorMsg())
                        }
                    } else {
                        FLog.d("RestUtil", "response is not successful:$response")
                        val apiError = ApiError.convert(response)
                        val errorMsg = apiError.getErrorMsg()
                        val error = if (errorMsg.isNullOrBlank()) {
                            Throwable(apiError.getBodyError())
                        } else {
                            Throwable(errorMsg)
                        }
                        // Same 404 handling as the single-piece path, so a 404 on any slice leads
                        // compatUploadFile to re-send the whole file to the legacy endpoint.
                        if (apiError.getErrorCode() == 404) {
                            callback.onError(404, ERROR_404)
                        } else {
                            callback.onError(apiError.getErrorLocalCode(context), apiError.getErrorMsg(context))
                        }
                    }
                }

                override fun onFailure(call: Call<ApiResponse<NetDiskUploadResponse>>, t: Throwable) {
                    FLog.d("RestUtil", "request onFailure:" + t.getLocalizedMessage())
                    callback.onError(12000, context.getLocalResString(R.string.fin_applet_error_code_net_work_error))
                }
            })
    }

    /**
     * Adapts uploadFile to an UploadResponse holding an ID: on success the returned path is
     * reduced by getPathId, and on the ERROR_404 message the whole file goes to oldUploadFile,
     * whose resource ID is returned instead.
     */
    @Suppress("UNCHECKED_CAST")
    fun compatUploadFile(context: Context, finStoreConfig: FinStoreConfig, file: File, callback: FinCallback<UploadResponse>) {
        uploadFile(context, finStoreConfig, file, object : FinSimpleCallback<NetDiskUploadResponse>() {
            override fun onSuccess(result: NetDiskUploadResponse) {
                callback.onSuccess(UploadResponse(getPathId(result.getPath())))
            }

            override fun onError(code: Int, error: String?) {
                // Matching is by message text, so every other error is forwarded with its code
                // unchanged.
                if (error == ERROR_404) {
                    val gson = getGSon()
                    val params = gson.toJson(finStoreConfig)
                    val body = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)
                    // The legacy endpoint takes part name uploadFile instead of file and gets no
                    // slice count, turn or origin ID, so the file is always sent whole here.
                    val uploadFile = MultipartBody.Part.createFormData("uploadFile", file.name, body)
                    ApiClient.getApiService().oldUploadFile(params = params, uploadFile = uploadFile)
                        .enqueue(object : Callback<ApiResponse<NetDiskOldUploadResponse>> {
                            override fun onResponse(
                                call: Call<ApiResponse<NetDiskOldUploadResponse>>,
                                response: Response<ApiResponse<NetDiskOldUploadResponse>>
                            ) {
                                if (response.isSuccessful) {
                                    val res = response.body() as ApiResponse<NetDiskOldUploadResponse>
                                    if (res.isOk() && null != res.getData()) {
                                        // The legacy response already carries a resource ID, so
                                        // getPathId is not applied.
                                        callback.onSuccess(UploadResponse(res.getData().getResourceID()))
                                    } else {
                                        // 结果为失败
                                        val apiError = ApiError.getError(context, res.getErrcode())
                                        callback.onError(apiError.getErrorCode(), apiError.getErrorMsg())
                                    }
                                } else {
                                    FLog.d("RestUtil", "response is not successful:$response")
                                    val resError = ApiError.convert(response)
                                    val errorMsg = resError.getErrorMsg()
                                    val error = if (errorMsg.isNullOrBlank()) {
                                        Throwable(resError.getBodyError())
                                    } else {
                                        Throwable(errorMsg)
                                    }
                                    // Unlike the new upload paths, a 404 here gets no fixed
                                    // message and goes through ApiError's localized mapping.
                                    callback.onError(
                                        resError.getErrorLocalCode(context),
                                        resError.getErrorMsg(context)
                                    )
                                }
                            }

                            override fun onFailure(call: Call<ApiResponse<NetDiskOldUploadResponse>>, t: Throwable) {
                                FLog.d("RestUtil", "request onFailure:" + t.getLocalizedMessage())
                                callback.onError(12000, context.getLocalResString(R.string.fin_applet_error_code_net_work_error))
                            }
                        })
                } else {
                    callback.onError(code, error)
                }
            }
        })
    }

    /**
     * Returns at once; the callback fires after the single request or the whole slice chain
     * finishes.
     */
    fun uploadFile(
        context: Context,
        finStoreConfig: FinStoreConfig,
        file: File,
        callback: FinCallback<NetDiskUploadResponse>
    ) {
        // A fresh random ID for each call, sent unchanged with every request of this upload.
        val originId = UUID.randomUUID().toString()
        // 1. 计算分片总数
        val fileSize = file.length() // 得到文件的大小，返回的是 long 类型
        // calculationSliceCount divides by this value, so a zero size makes the BigDecimal
        // division throw ArithmeticException.
        val sliceSize = finStoreConfig.getNetDiskUploadSliceSize()
        val sliceCount = calculationSliceCount(fileSize, sliceSize)
        // Only a count of exactly 1 takes the one-request path; the count of 0 from an empty file
        // goes to the slice path, which sends one empty slice and, since 1 < 0 is false, reports
        // that response as the result.
        if (1 == sliceCount) {
            uploadFileUsingOnePiece(context, finStoreConfig, originId, file, callback)
        } else {
            uploadFileUsingSlice(context, finStoreConfig, sliceCount, sliceSize, 1, originId, file, callback)
        }

    }

    /**
     * Posts the feedback with the config JSON; onSuccess gets no value and onError gets only a
     * message string.
     */
    @Suppress("UNCHECKED_CAST")
    fun submitFeedback(
        finStoreConfig: FinStoreConfig,
        feedbackReq: FeedbackReq,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val gson = getGSon()
        val params = gson.toJson(finStoreConfig)
        ApiClient.getApiService().submitFeedback(params, feedbackReq).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                if (response.isSuccessful()) {
                    val apiResponse = response.body() as ApiResponse<Any>
                    // A body with isOk false passes the server's errMsg to onError.
                    if (apiResponse.isOk()) {
                        onSuccess()
                    } else {
                        // 结果为失败
                        onError(apiResponse.getErrMsg())
                    }
                } else {
                    FLog.d("RestUtil", "response is not successful:$response")
                    val apiError = ApiError.convert(response)
                    val errorMsg = apiError.getErrorMsg()
                    // The message prefers ApiError's errorMsg and falls back to the body error
                    // text; if the resulting message is null, onError gets "Unexpected exception".
                    val error = if (errorMsg.isNullOrBlank()) {
                        Throwable(apiError.getBodyError())
                    } else {
                        Throwable(errorMsg)
                    }
                    onError(error.getLocalizedMessage() ?: "Unexpected exception")
                }
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                FLog.d("RestUtil", "request onFailure:" + t.getLocalizedMessage())
                // Transport failures pass the Throwable's own message, with the same fallback
                // string.
                onError(t.getLocalizedMessage() ?: "Unexpected exception")
            }
        })
    }

    /**
     * Clamps only the upper end, so a remainder above Int.MAX_VALUE cannot wrap negative before
     * coerceAtMost(sliceSize) shrinks it; values within Int range pass through toInt unchanged.
     */
    private fun toIntSafety(x: Long) = if (x > Int.MAX_VALUE) Int.MAX_VALUE else x.toInt()
}

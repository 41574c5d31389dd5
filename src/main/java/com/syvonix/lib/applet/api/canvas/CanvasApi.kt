/*
 * Bridges an applet's canvas requests to native drawing. The synchronous invoke returns a JSON
 * string or null, and the asynchronous invoke answers through an ICallback. Most requests resolve
 * a canvasId in one of two ways: first as a CanvasHolder registered in FinCanvasManager, and
 * otherwise as a Canvas2DView tagged with that id on the current page. A synchronous drawCanvas
 * call never answers directly. It queues a DrawResult, and a later asynchronous drawCanvas call
 * polls that result and reports it, so the two calls must come in pairs and in order. canvasMethod
 * is forwarded to the page script and waits at most three seconds for its reply.
 */
package com.syvonix.lib.applet.api.canvas

import android.graphics.Bitmap
import android.graphics.Paint
import android.text.TextUtils
import android.util.Base64
import com.syvonix.lib.applet.api.SyncApi
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiFailString
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.appletdir.AppletTempDirProvider
import com.syvonix.lib.applet.canvas.FinCanvasManager
import com.syvonix.lib.applet.canvas.core.CanvasHolder
import com.syvonix.lib.applet.canvas.core.font.CanvasFont
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.contains
import com.syvonix.lib.applet.modules.ext.defaultIfEmptyLazy
import com.syvonix.lib.applet.modules.ext.hasKeys
import com.syvonix.lib.applet.modules.ext.isEmptyJson
import com.syvonix.lib.applet.modules.ext.isMainThread
import com.syvonix.lib.applet.modules.ext.isNotEmpty
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import com.syvonix.lib.applet.modules.ext.orDefault
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.components.canvas.ICanvasContext
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DContext
import com.syvonix.lib.applet.page.components.canvas._2d.Canvas2DView
import com.syvonix.lib.applet.utils.MainThreadHandler
import android.webkit.ValueCallback
import java.io.File
import java.io.FileOutputStream
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles the four event names listed in apis(). getImageData, toDataURL and the other per-canvas
 * methods are chosen by the "method" field inside drawCanvasSync or invokeCanvasApi.
 */
class CanvasApi(private val host: Host) : SyncApi(host.activity) {

    /**
     * Holds the outcome of one synchronous drawCanvas call until the matching asynchronous
     * drawCanvas call polls it; errMsg stays empty on success.
     */
    data class DrawResult(
        val success: Boolean,
        val errMsg: String = ""
    ) {
        internal companion object DrawResultFactory {
            fun success() = DrawResult(true)
            fun failure(errMsg: String) = DrawResult(false, errMsg)
        }
    }

    /**
     * The manager is fetched for host.activity on first use and then reused for every canvasId
     * lookup.
     */
    private val canvasManagerLazy = lazy { FinCanvasManager.getInstance(host.activity) }
    private val canvasManager by canvasManagerLazy

    /**
     * Built from the host app config on first use; only canvasToTempFilePath reads it, for the
     * output directory and file.
     */
    private val tempDirProviderLazy = lazy {
        AppletTempDirProvider.createByAppConfig(context, host.appConfig)
    }
    private val tempDirProvider by tempDirProviderLazy

    // Results of synchronous drawCanvas calls, consumed by the asynchronous drawCanvas callback
    private val drawResultsLazy = lazy { LinkedList<DrawResult>() }
    /**
     * FIFO order matters: every return path of the synchronous drawCanvas offers exactly one
     * entry, and each asynchronous drawCanvas call removes the oldest one.
     */
    private val drawResults: Queue<DrawResult> by drawResultsLazy

    /**
     * Returns null for unknown events, for unknown drawCanvasSync methods and for every drawCanvas
     * call, so callers cannot tell these cases apart from the return value alone.
     */
    override fun invoke(event: String?, param: JSONObject?): String? {
        FLog.d(TAG, "invoke event=$event param=$param")
        when (event) {
            "drawCanvasSync" -> {
                // A null param gives null instead of failure JSON. A missing canvasId becomes an
                // empty string, which then matches no holder and no view.
                val canvasId = param?.optString("canvasId") ?: return null
                val method = param.optString("method").nullToEmpty()
                when (method) {
                    "toDataURL" -> {
                        // "data" is an array shaped like the web toDataURL arguments: [mimeType,
                        // encoderOptions].
                        val params = param.optJSONArray("data")
                            ?: return apiFail(event).put("method", method).toString()
                        val type = params.optString(0, "image/png")
                        // Quality is derived only for JPEG and WEBP: encoderOptions 0.5 gives 50,
                        // while 1.5 or -1 is replaced by 0.92 and gives 92. Every other type falls
                        // back to PNG at 100 with mime "image/png".
                        val (quality, compressFormat, mimeType) =
                            if (type.contains("image/jpg", "image/jpeg", "image/webp")) {
                                var encoderOptions = params.optDouble(1, 0.92).toFloat()
                                encoderOptions = if (encoderOptions < 0 || encoderOptions > 1) {
                                    0.92f
                                } else {
                                    encoderOptions
                                }
                                // Inside this branch, only "image/jpg" and "image/jpeg" select
                                // JPEG, and any other type that reaches here is encoded as WEBP.
                                // mimeType keeps the string as the caller sent it.
                                val format = if (type == "image/jpg" || type == "image/jpeg") {
                                    Bitmap.CompressFormat.JPEG
                                } else {
                                    Bitmap.CompressFormat.WEBP
                                }
                                Triple((encoderOptions * 100).toInt(), format, type)
                            } else {
                                Triple(100, Bitmap.CompressFormat.PNG, "image/png")
                            }
                        // Only a registered holder is supported; when the manager has no canvas
                        // under this id, the call fails with the method name echoed back.
                        return useCanvasOrElse(canvasId, {
                            // Reads the whole logical area from 0,0, so the data URL always covers
                            // the full canvas at its logical width and height truncated to ints.
                            val bitmapData = it.canvasContext.getImageData(
                                0, 0,
                                it.logicSize.width.toInt(),
                                it.logicSize.height.toInt()
                            )
                            // The file is created in the JVM default temp directory, and the
                            // finally block deletes it even when compress or readBytes throws.
                            val tmpFile = File.createTempFile("temp", "")
                            val base64 = try {
                                FileOutputStream(tmpFile).use { out ->
                                    bitmapData.bitmap.compress(
                                        compressFormat,
                                        quality,
                                        out
                                    )
                                }
                                // NO_WRAP keeps the Base64 output on one line with no line breaks
                                // inside the data URL.
                                Base64.encodeToString(tmpFile.readBytes(), Base64.NO_WRAP)
                            } finally {
                                tmpFile.delete()
                            }
                            apiOk(event).put("method", method).put("data", "data:${mimeType};base64,$base64").toString()
                        }, {
                            apiFail(event).put("method", method).toString()
                        })
                    }

                    "getImageData" -> {
                        FLog.d(TAG, "getImageData param=$param data=${param.opt("data")}")
                        // Expects an object with x, y, width and height, and fails at once when
                        // "data" is missing or is not an object.
                        val data = param.optJSONObject("data")
                            ?: return apiFail(event).toString()
                        // In the holder path, a missing width or height becomes 0. Any Throwable,
                        // including one from getImageData, is reported as a failure that carries
                        // the method name and the exception message.
                        return useCanvasOrElse(canvasId, { holder ->
                            try {
                                val x = data.optInt("x", 0)
                                val y = data.optInt("y", 0)
                                val width = data.optInt("width", 0)
                                val height = data.optInt("height", 0)

                                val imageData = holder.canvasContext.getImageData(x, y, width, height)
                                val buf = imageData.buffer
                                // rewind resets the position to 0, so the copy always starts at
                                // the first byte. The array is sized to limit(), so every byte up
                                // to the limit is copied.
                                buf.rewind()
                                val arr = ByteArray(buf.limit())
                                buf.get(arr)

                                apiOk(event).put(
                                    "data", JSONObject()
                                        .put("data", Base64.encodeToString(arr, Base64.NO_WRAP))
                                        .put("width", imageData.width)
                                        .put("height", imageData.height)
                                ).toString()
                            } catch (t: Throwable) {
                                t.printStackTrace()
                                apiFailString(event, "$method - ${t.message}")
                            }
                        }, {
                            // The view path insists on explicit width and height, unlike the
                            // holder path, which defaults them to 0.
                            val x = data.optInt("x", 0)
                            val y = data.optInt("y", 0)
                            if (data.hasKeys("width", "height")) {
                                val width = data.optInt("width")
                                val height = data.optInt("height")
                                // The view lookup and the pixel read happen inside a FutureTask
                                // that runs on the main thread. On the main thread itself the task
                                // runs inline, because posting it and then blocking in get() would
                                // stall the main thread waiting for itself.
                                val future = FutureTask(Callable {
                                    useCanvasContext<Canvas2DContext, Canvas2DContext.ImageData>(canvasId) {
                                        it.getImageData(x, y, width, height)
                                    }!!
                                })
                                if (isMainThread()) future.run() else MainThreadHandler.get().post(future)
                                // Off the main thread this blocks until the main thread has run the
                                // task. If no view has this tag, the `!!` throws inside the task and
                                // get() rethrows it as ExecutionException: the call fails.
                                val imageData = try {
                                    future.get()
                                } catch (e: ExecutionException) {
                                    // Only ExecutionException is caught; the labelled return
                                    // leaves the lambda with a failure string, and the response
                                    // shape matches the holder branch.
                                    return@useCanvasOrElse apiFail(event).toString()
                                }
                                apiOk(event).put(
                                    "data", JSONObject()
                                        .put("data", Base64.encodeToString(imageData.bytes, Base64.NO_WRAP))
                                        .put("width", imageData.width)
                                        .put("height", imageData.height)
                                ).toString()
                            } else {
                                apiFailString(event, "$method - No width or height")
                            }
                        })
                    }

                    "putImageData" -> {
                        // imgData carries width, height and Base64 pixel bytes. The bytes are
                        // decoded before either path is chosen, but only the view path uses them;
                        // the holder path forwards the raw data object instead.
                        val data = param.optJSONObject("data")
                            ?: return apiFail(event).toString()
                        val imgData = data.optJSONObject("imgData")
                            ?: return apiFail(event).toString()
                        val imgDataWidth = imgData.optInt("width")
                        val imgDataHeight = imgData.optInt("height")
                        val bitmapBytes = Base64.decode(imgData.optString("data"), Base64.NO_WRAP)
                        return useCanvasOrElse(canvasId, {
                            // Wraps the request as a one-action draw batch, the same shape
                            // drawCanvas accepts, with reserve true. The holder's draw then
                            // applies it like any other action.
                            val canvasActionParams = JSONObject()
                                .put(
                                    "actions",
                                    JSONArray()
                                        .put(
                                            JSONObject()
                                                .put("method", "putImageData")
                                                .put("data", JSONArray().put(data))
                                        )
                                )
                                .put("reserve", true)
                            it.canvasContext.draw(canvasActionParams)
                            apiOk(event).toString()
                        }, {
                            // x and y fall back to 0.0 through orDefault, and missing dirty
                            // offsets default to 0.
                            val dx = data.optDouble("x").orDefault(0.0).toFloat()
                            val dy = data.optDouble("y").orDefault(0.0).toFloat()
                            val dirtyX = data.optInt("dirtyX", 0)
                            val dirtyY = data.optInt("dirtyY", 0)
                            // The dirty rectangle defaults to the rest of the image after the
                            // offset: width 100 with dirtyX 20 gives dirtyWidth 80.
                            val dirtyWidth = data.optInt("dirtyWidth", imgDataWidth - dirtyX)
                            val dirtyHeight = data.optInt("dirtyHeight", imgDataHeight - dirtyY)
                            // The write is posted to the main thread and not awaited, so success
                            // is returned before any pixels change, and a missing view is silently
                            // ignored.
                            MainThreadHandler.get().post {
                                useCanvasContext<Canvas2DContext, Unit>(canvasId) {
                                    it.putImageData(
                                        bitmapBytes,
                                        imgDataWidth,
                                        imgDataHeight,
                                        dx,
                                        dy,
                                        dirtyX,
                                        dirtyY,
                                        dirtyWidth,
                                        dirtyHeight
                                    )
                                }
                            }
                            apiOk(event).toString()
                        })
                    }

                    "measureText" -> {
                        val data = param.optJSONObject("data")
                            ?: return apiFail(event).toString()
                        val font = data.optString("font")
                        val text = data.optString("text")
                        // A non-empty font is measured with a fresh Paint built from the parsed
                        // CanvasFont, so no canvas is needed. Without a font, the canvas's own
                        // current font is used.
                        val value = if (font.isNotEmpty()) {
                            val paint = Paint()
                            // resolve(context) supplies both the typeface and the text size, so
                            // the measurement reflects both the family and the size in the font
                            // string.
                            CanvasFont.parse(font).resolve(context).let {
                                paint.typeface = it.typeface
                                paint.textSize = it.textSize
                            }
                            paint.measureText(text)
                        } else {
                            useCanvasOrElse(canvasId, {
                                it.canvasContext.measureText(text).width
                            }, {
                                // When no view has this tag, this yields null. JSONObject.put with
                                // a null value drops the key, so the response then carries no
                                // "width".
                                useCanvasContext<Canvas2DContext, Float>(canvasId) {
                                    it.measureText(text)
                                }
                            })
                        }
                        return apiOk(event).put(
                            "data", JSONObject()
                                .put("method", method)
                                .put("width", value)
                        ).toString()
                    }
                }
            }

            "canvasMethod" -> {
                // Always returns a JSON string: the page's reply on success, and failure JSON
                // otherwise.
                return notifyPageCanvasMethod(param)
            }

            "drawCanvas" -> {
                // Every early exit records a failure before returning null. The asynchronous
                // drawCanvas call that follows reads that failure as its errMsg.
                if (param == null) {
                    drawResults.offer(DrawResult.failure("param is null"))
                    return null
                }
                val canvasId = param.optString("canvasId")
                if (TextUtils.isEmpty(canvasId)) {
                    drawResults.offer(DrawResult.failure("canvasId is null"))
                    return null
                }

                // A registered holder takes the whole param. A null or empty error string from
                // draw counts as success, and any other string becomes the failure message.
                val canvasHolder = canvasManager.getCanvas(canvasId)
                if (canvasHolder != null) {
                    val errMsg = canvasHolder.canvasContext.draw(param)
                    if (errMsg.isNullOrEmpty()) {
                        drawResults.offer(DrawResult.success())
                        return null
                    }
                    drawResults.offer(DrawResult.failure(errMsg))
                    return null
                }

                // The view path needs an "actions" array. Success is queued right after
                // drawActions returns, even when no view with this tag exists and nothing was
                // drawn.
                val actions = param.optJSONArray("actions")
                if (actions == null) {
                    drawResults.offer(DrawResult.failure("actions is null"))
                    return null
                }

                val reserve = param.optBoolean("reserve", false)
                drawActions(canvasId, actions, reserve)
                drawResults.offer(DrawResult.success())
                return null
            }
        }

        return null
    }

    /**
     * A null param returns at once without calling the callback. For drawCanvas this also means no
     * queued result is consumed.
     */
    override fun invoke(event: String?, param: JSONObject?, callback: ICallback?) {
        FLog.d(TAG, "invoke(async) event=$event params=$param")
        param ?: return
        when (event) {
            "drawCanvas" -> {
                // poll returns null on an empty queue; that case, like a failed result, ends in
                // onFail, with the stored errMsg when one exists.
                val result = drawResults.poll()
                if (result?.success == true) {
                    callback?.onSuccess(apiOk(event))
                } else {
                    callback?.onFail(result?.let { apiFail(event, it.errMsg) } ?: apiFail(event))
                }
            }

            "invokeCanvasApi" -> {
                when (param.optString("method")) {
                    "canvasToTempFilePath" -> {
                        val canvasId = param.optString("canvasId")
                        val canvasHolder = canvasManager.getCanvas(canvasId)
                        if (canvasHolder != null) {
                            // The region defaults to x = y = 0 and to the remaining logical size,
                            // and an explicit 0 is replaced the same way. On a 300x150 canvas, x =
                            // 50 gives width 250.
                            val dx = param.optDouble("x", 0.0).orDefault(0.0).toFloat()
                            val dy = param.optDouble("y", 0.0).orDefault(0.0).toFloat()
                            val defaultWidthForDrawing = (canvasHolder.logicSize.width - dx).toDouble()
                            val defaultHeightForDrawing = (canvasHolder.logicSize.height - dy).toDouble()
                            val dwidth = param.optDouble("width", defaultWidthForDrawing).orDefault(defaultWidthForDrawing)
                                .toFloat()
                                .let { if (it == 0.0f) defaultWidthForDrawing.toFloat() else it }
                            val dheight = param.optDouble("height", defaultHeightForDrawing).orDefault(defaultHeightForDrawing)
                                .toFloat()
                                .let { if (it == 0.0f) defaultHeightForDrawing.toFloat() else it }
                            // The destination defaults to the region scaled by density, so a width
                            // of 250 at densityX 2.0 gives 500 px. An explicit 0 is replaced by
                            // that default.
                            val defaultDestWidth = (dwidth * canvasHolder.densityX).toDouble()
                            val defaultDestHeight = (dheight * canvasHolder.densityY).toDouble()
                            val destWidth = param.optDouble("destWidth", defaultDestWidth).orDefault(defaultDestWidth)
                                .roundToInt()
                                .let { if (it == 0) defaultDestWidth.roundToInt() else it }
                            val destHeight = param.optDouble("destHeight", defaultDestHeight).orDefault(defaultDestHeight)
                                .roundToInt()
                                .let { if (it == 0) defaultDestHeight.roundToInt() else it }
                            val fileType = param.optString("fileType", "png")
                            // Quality 1.0 becomes 100. The PNG encoder ignores the quality
                            // argument, so it only affects JPEG output.
                            val quality = param.optDouble("quality", 1.0).toFloat()
                            // Crops with truncated integer coordinates, so fractional x, y, width
                            // and height values are cut toward zero.
                            val imageData = canvasHolder.canvasContext.getImageData(
                                dx.toInt(),
                                dy.toInt(), dwidth.toInt(),
                                dheight.toInt()
                            )
                            val compressFormat: Bitmap.CompressFormat
                            val tempFile: File
                            // Only "jpg" and "jpeg" select JPEG with a .jpg name; every other
                            // fileType is written as PNG with a .png name.
                            if (fileType == "jpg" || fileType == "jpeg") {
                                compressFormat = Bitmap.CompressFormat.JPEG
                                tempFile = tempDirProvider.getFileCompat("tmp_${System.currentTimeMillis()}.jpg")
                            } else {
                                compressFormat = Bitmap.CompressFormat.PNG
                                tempFile = tempDirProvider.getFileCompat("tmp_${System.currentTimeMillis()}.png")
                            }
                            // The crop is rescaled with filtering to the exact destination size
                            // before it is compressed into the temp file.
                            FileOutputStream(tempFile).use { out ->
                                Bitmap.createScaledBitmap(imageData.bitmap, destWidth, destHeight, true)
                                    .compress(
                                        compressFormat,
                                        (quality * 100).toInt(), out
                                    )
                            }
                            FLog.d(TAG, "canvasToTempFilePath tempFile=${tempFile.absolutePath}")
                            callback?.onSuccess(
                                apiOk(event).put(
                                    "tempFilePath",
                                    "finfile://${tempFile.name}"
                                )
                            )
                        } else {
                            // The view path hands the work to the context, which calls back on
                            // success or failure. If no view carries this tag, the block never
                            // runs, useCanvasContext returns null, and the elvis branch reports
                            // failure.
                            useCanvasContext<Canvas2DContext, Unit>(canvasId) {
                                val tempDir = tempDirProvider.getDirForWrite()
                                val dx = param.optDouble("x").orDefault(0.0).toFloat()
                                val dy = param.optDouble("y").orDefault(0.0).toFloat()
                                val defaultWidth = it.iCanvas.widthDp - dx
                                val defaultHeight = it.iCanvas.heightDp - dy
                                val dwidth = param.optDouble("width").orDefault(defaultWidth).toFloat()
                                val dheight = param.optDouble("height").orDefault(defaultHeight).toFloat()
                                // When destWidth or destHeight is absent, -1 is passed and the
                                // context resolves it. The dwidth and dheight defaults here use
                                // the view's dp size rather than a logical size.
                                val destWidth = param.optDouble("destWidth").orDefault(-1).roundToInt()
                                val destHeight = param.optDouble("destHeight").orDefault(-1).roundToInt()
                                val fileType = param.optString("fileType", "png")
                                val quality = param.optDouble("quality", 1.0).toFloat()
                                it.canvasToTempFilePath(
                                    tempDir,
                                    dx,
                                    dy,
                                    dwidth,
                                    dheight,
                                    destWidth,
                                    destHeight,
                                    fileType,
                                    quality,
                                    { tempFilePath ->
                                        callback?.onSuccess(apiOk(event).put("tempFilePath", "finfile://${tempFilePath.name}"))
                                    },
                                    { throwable ->
                                        callback?.onFail(
                                            apiFail(event, throwable.message.defaultIfEmptyLazy {
                                                "Unknown error(${throwable.javaClass.name})"
                                            })
                                        )
                                    })
                            } ?: callback?.onFail(apiFail(event))
                        }
                    }

                    "createOffscreenCanvas" -> {
                        // A missing, zero or negative size becomes 1, so -5 gives 1 while 0 or an
                        // absent key also gives 1.
                        val w = param.optInt("width").let { if (it > 0) it else 1 }
                        val h = param.optInt("height").let { if (it > 0) it else 1 }
                        val canvasId = param.optString("canvasId")
                        // The empty check comes after the size defaults but before the manager is
                        // touched, so an empty id never creates a canvas.
                        if (TextUtils.isEmpty(canvasId)) {
                            callback?.onFail(apiFail(event, "canvasId is null or empty"))
                            return
                        }
                        canvasManager.createOffscreenCanvas(canvasId, w, h)
                        callback?.onSuccess(apiOk(event))
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no view on the current page has this tag.
     */
    private fun drawActions(canvasId: String, actions: JSONArray, reserve: Boolean) {
        useCanvasContext<Canvas2DContext, Unit>(canvasId) {
            it.newDrawEvent(actions, reserve)
        }
    }

    /**
     * Sends the param text as a page event and waits on a latch, up to 3000 ms, for the
     * ValueCallback reply. No page, no pageCore or a timeout all produce failure JSON.
     */
    private fun notifyPageCanvasMethod(param: JSONObject?): String {
        val currentThread = Thread.currentThread()
        FLog.d(TAG, "notifyPageCanvasMethod start-${currentThread.name}")
        val page = host.currentPage()
        if (page != null) {
            page.pageCore?.let { pageCore ->
                val countDown = CountDownLatch(1)
                var result: String? = null
                pageCore.sendEvent("custom_event_canvasMethod",
                    "$param",
                    null,
                    object : ValueCallback<String?> {
                        override fun onReceiveValue(value: String?) {
                            FLog.d(TAG, "notifyPageCanvasMethod(${param?.optString("method")}) ValueCallback-${Thread.currentThread().name} value.size=${value?.length} value=$value")
                            // The reply becomes the "data" field: as a parsed JSON object when
                            // possible and as the raw string otherwise. For a null reply,
                            // JSONObject("") throws, and putting null leaves "data" out.
                            result = apiOk("canvasMethod")
                                .put("data", try {
                                    JSONObject(value.nullToEmpty())
                                } catch (e: Exception) {
                                    FLog.d(TAG, "notifyPageCanvasMethod ValueCallback value is not json object. $e")
                                    value
                                })
                                .toString()
                            countDown.countDown()
                        }
                    })
                // The await result is ignored. After a timeout, result is still null and failure
                // is returned, and a later reply only fills a variable that nobody reads any more.
                countDown.await(3000L, TimeUnit.MILLISECONDS)
                FLog.d(TAG, "notifyPageCanvasMethod result: $result")
                return result ?: apiFail("canvasMethod").toString()
            }
        }
        return apiFail("canvasMethod").toString()
    }

    /**
     * A holder registered in the manager always wins; orElse runs only when the manager has
     * nothing under this id.
     */
    private fun <T> useCanvasOrElse(canvasId: String, block: (CanvasHolder) -> T, orElse: () -> T) =
        canvasManager.getCanvas(canvasId).let { if (it != null) block(it) else orElse() }

    /**
     * Matches the view whose tag equals canvasId on the current page. The result is null when
     * there is no page, no pageCore or no such view, and block is then never called.
     */
    private fun <T> useCanvasView(canvasId: String, block: (Canvas2DView) -> T) =
        host.currentPage()?.pageCore?.findViewWithTag<Canvas2DView>(canvasId)?.let(block)

    /**
     * The cast to C is not checked at runtime because of erasure. A context of another type only
     * fails with ClassCastException once the caller's block uses it as the concrete class.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <C : ICanvasContext, T> useCanvasContext(canvasId: String, block: (C) -> T) =
        useCanvasView(canvasId) {
            block(it.canvasContext as C)
        }

    internal companion object CanvasApiHolder {
        /**
         * Tag under which every FLog line from this class is written.
         */
        private const val TAG = "CanvasModule"
    }

    /**
     * drawCanvas is handled by both the synchronous and asynchronous invoke. The two halves share
     * the drawResults queue, which pairs each draw with its reported outcome.
     */
    override fun apis(): Array<String> = arrayOf("drawCanvas", "drawCanvasSync", "invokeCanvasApi", "canvasMethod")
}

/*
 * Captures camera frames on a dedicated looper thread in one of two modes. In direct frame mode
 * each frame goes to the J2V8 engine as an array buffer. In file mode frames are appended to a
 * temp cache file, and a temp URL for each frame is queued. start blocks until the writer's
 * handler exists, submitFrame posts frames to that handler, and stop posts a termination message.
 * requestNextFrame takes queued URLs on background threads and emits them through
 * cameraFrameListener, while handler, running and outputStream are volatile because several
 * threads touch them.
 */
package com.syvonix.lib.applet.media.camera

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StatFs

import androidx.fragment.app.FragmentActivity

import com.syvonix.lib.applet.api.ApiHandlers
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.screenOrientation
import com.syvonix.lib.applet.service.j2v8.J2V8AsyncEngine
import com.syvonix.lib.applet.service.j2v8.J2V8Engine
import com.syvonix.lib.applet.utils.FinFileResourceUtil
import com.syvonix.lib.applet.utils.MainThreadHandler

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import org.json.JSONObject

/**
 * 将摄像头采集的帧数据写入缓存文件或直接发送到 J2V8 引擎，并通过 cameraFrameListener 通知 Web 层
 */
internal class CameraFrameRecorder(
    private val host: Host, private val event: String
) {

    private val activity: FragmentActivity = host.activity
    /**
     * Assigned on the writer thread and cleared there on termination; while it is null,
     * submitFrame silently drops frames.
     */
    @Volatile
    private var handler: Handler? = null

    @Volatile
    var running = false
        private set

    private var cacheFile: File? = null
    @Volatile
    private var outputStream: FileOutputStream? = null
    /**
     * Free space of the data directory, sampled at start; caching stops at half of it, so 4 GB
     * free caps the cache file at 2 GB.
     */
    private var availableBytes: Long = 0
    /**
     * Holds url, width and height of each cached frame until requestNextFrame emits it.
     */
    private val frameQueue = LinkedBlockingDeque<Triple<String, Int, Int>>()

    /**
     * Mode snapshot taken at start; the writer thread instead rereads the engine config on every
     * message.
     */
    private var engineBacked = false

    private var lastWidth = 0
    private var lastHeight = 0


    @Throws(FileNotFoundException::class)
    fun start() {
        if (running) return

        engineBacked = host.getAppRuntime().getEngineConfig().isDirectFrameMode()

        if (!engineBacked) {
            val file = FinFileResourceUtil.getTempFinFile(activity, host.appConfig, "cameraframe.tmp")
            // Deleting first, then opening in append mode, starts the cache empty so the first
            // frame lands at offset zero.
            if (file.exists()) file.delete()
            outputStream = FileOutputStream(file, true)
            cacheFile = file

            //更新可用 Bytes
            availableBytes = StatFs(Environment.getDataDirectory().absolutePath).availableBytes

            //清空队列
            frameQueue.clear()
        }

        startWriterThread()
        // The handler is set on the new thread, and startWriterThread waits for it before
        // returning.
        running = true

    }

    private fun startWriterThread() {
        // Captured so each writer thread closes only the stream it started with, even after a
        // later start replaces outputStream.
        val stream = outputStream
        val ready = CountDownLatch(1)
        thread {
            Looper.prepare()
            val looper = Looper.myLooper() ?: return@thread
            handler = object : Handler(looper) {
                override fun handleMessage(msg: Message) {
                    //终止写入线程
                    if (msg.arg1 == -1) {

                        if (host.getAppRuntime().getEngineConfig().isDirectFrameMode()) {
                            (host.jsEngine as J2V8AsyncEngine).releaseFrameBuffer()
                        }

                        stream?.let {
                            // Together with the check on handler, this leaves a newer start's
                            // stream and handler untouched if they already replaced this thread's
                            // ones.
                            if (outputStream === it) outputStream = null
                            it.close()
                        }
                        if (handler === this) handler = null
                        looper.quit()
                        return
                    }

                    val buffer = (msg.obj as? ByteArray)
                    val orientation = msg.data.getInt("deviceOrientation")
                    val width = msg.data.getInt("width")
                    val height = msg.data.getInt("height")

                    if (host.getAppRuntime().getEngineConfig().isDirectFrameMode()) {
                        //直接发送到J2V8引擎
                        buffer?.let {
                            pushFrame(it, width, height)
                        }
                    } else {
                        //缓存文件达到可用空间的一半时，不再写入并通知失败
                        if ((cacheFile?.length()
                                ?: 0) >= availableBytes / 2
                        ) {
                            // Once the cache reaches the limit, every further frame is dropped and
                            // reported with a fail event instead of written.
                            sendFrameEvent(JSONObject().apply {
                                put("errMsg", "$event:fail frame cache is up to limit")
                            })
                            return
                        }

                        buffer?.let {
                            outputStream?.write(buffer)
                            outputStream?.flush()
                            cacheFile?.let {
                                // Offset of the frame just appended: a 3000-byte file after a
                                // 1000-byte frame gives skip 2000, so the frame is read back by
                                // skip and length.
                                val skip = it.length() - buffer.size
                                val url = FinFileResourceUtil.createTempUrl(
                                    it,
                                    "skip" to skip.toString(),
                                    "length" to buffer.size.toString(),
                                    "deviceOrientation" to orientation.toString(),
                                    "originWidth" to width.toString(),
                                    "originHeight" to height.toString(),
                                    "width" to width.toString(),
                                    "height" to height.toString(),
                                    "event" to event
                                )
                                frameQueue.put(Triple(url, width, height))

                                //输出流的第一帧数据写入完毕后，主动触发
                                if (skip == 0L) {
                                    // Only the first frame of a fresh file, at skip 0, starts
                                    // delivery here, with no callback.
                                    requestNextFrame(null)
                                }
                            }
                        }
                    }

                }
            }

            ready.countDown()
            Looper.loop()
        }
        // Waiting on the latch makes start return only after handler is assigned, so frames
        // submitted right after start are not dropped.
        ready.await()
    }

    /**
     * 回调ArrayBuffer -> j2v8
     */
    private fun pushFrame(frame: ByteArray, width: Int, height: Int) {
        (host.jsEngine as J2V8AsyncEngine).sendArrayBuffer("camera", frame, width, height)
    }

    /**
     * 提交一帧摄像头数据给写入线程
     */
    fun submitFrame(rawFrame: ByteArray, width: Int, height: Int) {
        //上报最大尺寸（只会在尺寸变大的时候上报）
        if (engineBacked) {
            val engine = host.jsEngine as J2V8Engine
            // After 640x480, a 1280x720 frame reserves 1280*720*4 = 3,686,400 bytes, and a later
            // 640x480 frame reserves nothing.
            if (width > lastWidth || height > lastHeight) {
                engine.reserveFrameBuffer(width * height * 4)
                lastWidth = width
                lastHeight = height
            }
        }

        handler?.let {
            val message = it.obtainMessage()
            // The array itself is handed over, not copied, and is read later on the writer thread.
            message.obj = rawFrame
            message.data = Bundle().apply {
                putInt("width", width)
                putInt("height", height)
                putInt("deviceOrientation", activity.screenOrientation())
            }
            message.sendToTarget()
        }
    }

    fun stop() {
        handler?.let {
            val message = it.obtainMessage()
            message.arg1 = -1
            message.sendToTarget()
        }
        // running drops at once, while the writer still handles frames queued before the stop
        // message.
        running = false
        lastWidth = 0
        lastHeight = 0

        // Captured so the delayed task removes this session's file even if cacheFile is reassigned
        // meanwhile.
        val file = cacheFile
        MainThreadHandler.getHandler().postDelayed({
            file?.let {
                // A restart in file mode since then writes to the same file name, and keeps it.
                if (!running || engineBacked) it.delete()
            }
        }, 1000L)

    }

    private fun sendFrameEvent(params: JSONObject) {
        host.sendToServiceJSBridge("cameraFrameListener", params.toString(), 0, null)
    }

    fun requestNextFrame(callback: ICallback?) {
        thread {
            //空队列则最多轮询等待2秒，之后阻塞直到取到帧
            repeat(10) {
                if (frameQueue.isEmpty()) {
                    Thread.sleep(200L)
                }
            }

            //主动带出队列中的帧信息（url/width/height）
            var next: Triple<String, Int, Int>? = null
            // Polling in 200 ms steps lets the loop end once stop clears running, or straight away
            // in direct mode; nothing is sent then.
            while (next == null && running && !engineBacked) {
                next = frameQueue.poll(200L, TimeUnit.MILLISECONDS)
            }
            val triple = next ?: return@thread
            sendFrameEvent(JSONObject().apply {
                put("url", triple.first)
                put("width", triple.second)
                put("height", triple.third)
            })

            //回调尚未移除时，通知 cameraFrameListenerRemove
            activity.runOnUiThread {
                // Checked on the UI thread after the frame event; a null callback, as passed for
                // the first frame, gets no call.
                if (callback is ApiHandlers.CameraFrameListener && !callback.isRemoved()) {
                    callback.onSuccess(apiOk("cameraFrameListenerRemove"))
                }
            }
        }
    }

}

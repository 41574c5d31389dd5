package com.syvonix.lib.applet.modules.feedback.chooser

import android.app.Activity
import com.syvonix.lib.applet.interfaces.ICallback
import java.io.File
import org.json.JSONObject

private const val MAX_IMAGE_SIZE = 10L * 1024 * 1024

/**
 * Turns chooseImage's answer (tempFiles: path and size) into the files to upload, at most
 * maxImages of them; exceedMaxImg tells that more were picked.
 */
internal abstract class FeedbackImageCallback(
    private val activity: Activity,
    private val maxImages: Int
) : ICallback {

    abstract fun onFilesChosen(files: List<FeedbackUploadFile>, exceedMaxImg: Boolean)

    abstract fun onResult(result: JSONObject)

    override fun onSuccess(result: JSONObject?) {
        val answer = result ?: JSONObject()
        onResult(answer)
        val tempFiles = answer.optJSONArray("tempFiles") ?: return
        val files = (0 until tempFiles.length()).map { tempFiles.getJSONObject(it) }.map {
            FeedbackUploadFile(File(it.getString("path")), it.optLong("size") > MAX_IMAGE_SIZE)
        }
        if (activity.isFinishing) return
        onFilesChosen(files.take(maxImages), files.size > maxImages)
    }

    override fun onFail(result: JSONObject?) {}
}

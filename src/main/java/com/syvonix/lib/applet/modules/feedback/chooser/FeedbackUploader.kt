/*
 * Serves the feedback screen's image API in two steps: callApi opens the system image picker, then
 * the host activity must pass its onActivityResult on here. That step copies each pick into the
 * applet's temp folder and answers with a tempFiles array of path and size, the shape
 * FeedbackImageCallback reads. Only the request code links the two steps, and the callback given
 * to callApi is not kept.
 */
package com.syvonix.lib.applet.modules.feedback.chooser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.syvonix.lib.applet.appletdir.AppletTempDirProvider
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs the image API the feedback screen calls: chooseImage opens the device's picker, and the
 * picked images come back through onActivityResult as copies in the applet's temp folder.
 */
internal class FeedbackUploader(
    private val activity: Activity,
    private val finContext: FinContext,
    private val appConfig: AppConfig
) {

    fun callApi(event: String, params: JSONObject, callback: ICallback) {
        if (event != "chooseImage") {
            callback.onFail()
            return
        }
        // Only whether count exceeds 1 reaches the picker: a count of 9 allows several picks and a
        // missing count means 1, so the callback has to apply any cap.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.optInt("count", 1) > 1)
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CHOOSE_IMAGE)
        } catch (e: Exception) {
            callback.onFail()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
        if (requestCode != REQUEST_CHOOSE_IMAGE) return
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel()
            return
        }
        // Several picks arrive in clipData and a single one in data; if neither is set the list is
        // empty, so onSuccess gets an empty tempFiles.
        val uris = data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
            ?: listOfNotNull(data.data)
        val dir = AppletTempDirProvider.createByAppConfig(activity, appConfig)
        val tempFiles = JSONArray()
        // The index keeps names apart within one millisecond, and a pick whose copy fails is left
        // out of tempFiles.
        uris.forEachIndexed { i, uri -> copy(uri, dir.getFileCompat("fdbk_${System.currentTimeMillis()}_$i"))?.let(tempFiles::put) }
        callback.onSuccess(JSONObject().put("tempFiles", tempFiles))
    }

    /**
     * Any exception, including the one from a null input stream, yields null.
     */
    private fun copy(uri: Uri, file: java.io.File): JSONObject? = try {
        activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        JSONObject().put("path", file.absolutePath).put("size", file.length())
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val REQUEST_CHOOSE_IMAGE = 0x0FDB
    }
}

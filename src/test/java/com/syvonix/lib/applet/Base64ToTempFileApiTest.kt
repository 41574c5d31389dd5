/*
 * Calls Base64ToTempFileApi twice with one Answers collector and checks both answers. The first
 * call sends a red PNG as a data URL with a crop, and the file it names is decoded back. The
 * second call asks for a gif and must fail. Only the first call lands in answers.ok, and only the
 * second in answers.failed.
 */
package com.syvonix.lib.applet

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import com.syvonix.lib.applet.api.misc.Base64ToTempFileApi
import com.syvonix.lib.applet.appletdir.AppletTempDirProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

/** base64ToTempFilePath writes the image, cropped and scaled as asked, to a temp file the page reaches by finfile://. */
@RunWith(RobolectricTestRunner::class)
class Base64ToTempFileApiTest {

    @Test
    fun base64BecomesATempFileOfThatImage() {
        val host = TestHost()
        // A 40 by 30 image filled red, so any pixel of the saved file can be checked for colour.
        val image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val png = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val answers = Answers()
        val api = Base64ToTempFileApi(host)

        // The data: header is prefixed to the raw base64. The crop starts at x 10 and asks for
        // width 100, more than the 30 columns left of 40. The saved file is expected to be 30 by
        // 30.
        api.invoke("base64ToTempFilePath", JSONObject()
            .put("base64Data", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))
            .put("x", 10).put("width", 100), answers)
        // With fileType gif, this call gets the failure message asserted below. Its "AAAA" data is
        // never checked.
        api.invoke("base64ToTempFilePath", JSONObject().put("base64Data", "AAAA").put("fileType", "gif"), answers)

        val path = answers.ok.single()!!.getString("tempFilePath")
        val file = File(AppletTempDirProvider.createByAppConfig(host.activity, host.appConfig).getDirForWrite(),
            path.removePrefix("finfile://"))
        val saved = BitmapFactory.decodeFile(file.path)
        // Pixel (5, 5) lies inside the 30 by 30 result and keeps the fill colour.
        assertEquals(listOf(30, 30, Color.RED), listOf(saved.width, saved.height, saved.getPixel(5, 5)))
        assertEquals("base64ToTempFilePath:fail - fileType must be jpg or png", answers.failed.single()!!.getString("errMsg"))
    }
}

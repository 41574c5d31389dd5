package com.syvonix.lib.applet

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.lib.applet.appletdir.AppletTempDirProvider
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.widget.ToastView
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** showToast's view: its title, an icon read from the applet's file, gone after its duration. */
@RunWith(RobolectricTestRunner::class)
class ToastViewTest {

    @Test
    fun showsTitleAndFileIconThenHides() {
        val context = RuntimeEnvironment.getApplication()
        val appConfig = AppConfig("toast-applet", listOf("pages/index"), null)
        AppletTempDirProvider.createByAppConfig(context, appConfig).getFileCompat("icon.png").outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val toast = ToastView(context, appConfig)
        // Robolectric's legacy graphics give fonts no height, and the title's width rule divides by it.
        toast.findViewById<TextView>(R.id.toast_text).lineHeight = 40

        toast.show(false, JSONObject().put("title", "Saved").put("image", "finfile://icon.png").put("duration", 1000).toString())

        val image = toast.findViewById<ImageView>(R.id.toast_image)
        assertEquals(View.VISIBLE, toast.visibility)
        assertEquals("Saved", toast.findViewById<TextView>(R.id.toast_text).text.toString())
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(Color.BLUE, (image.drawable as BitmapDrawable).bitmap.getPixel(4, 4))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.GONE, toast.visibility)
    }
}

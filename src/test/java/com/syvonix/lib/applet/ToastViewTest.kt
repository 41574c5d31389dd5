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
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.widget.ToastView
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** showToast's view: its title, an icon read from the applet's file, gone after its duration; a page's toast and loading show on its host's. */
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

        // duration 1000 ms: the toast stays visible until the clock has moved that far.
        toast.show(false, JSONObject().put("title", "Saved").put("image", "finfile://icon.png").put("duration", 1000).toString())

        val image = toast.findViewById<ImageView>(R.id.toast_image)
        assertEquals(View.VISIBLE, toast.visibility)
        assertEquals("Saved", toast.findViewById<TextView>(R.id.toast_text).text.toString())
        assertEquals(View.VISIBLE, image.visibility)
        // The centre pixel at (4,4) is blue, so the image shown was decoded from the written file.
        assertEquals(Color.BLUE, (image.drawable as BitmapDrawable).bitmap.getPixel(4, 4))
        // idleFor moves the paused clock by 1000 ms and runs what falls due, which hides the
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.GONE, toast.visibility)
    }

    @Test
    fun aPagesToastAndLoadingShowOverTheApplet() {
        val host = Robolectric.buildActivity(FinAppHomeActivity::class.java, exampleHomeIntent()).setup().get().awaitApplet().getAppHost()
        val page = host.getPageManager()!!.getCurrentPage()!!
        val toast = host.getToastView()
        // The same font height fix as the first test, set before anything is shown.
        toast.findViewById<TextView>(R.id.toast_text).lineHeight = 40

        // invokeHandler returns the handler's answer; showLoading adds the toast view to the
        // host's container and shows its loading view.
        assertEquals("showLoading:ok", page.invokeHandler("showLoading", """{"title":"Loading"}""")!!.getString("errMsg"))
        assertSame(host.getContainer(), toast.parent)
        assertEquals(View.VISIBLE, toast.findViewById<View>(R.id.toast_loading).visibility)
        // a toast hidden "without conflict" leaves the loading up
        page.invokeHandler("hideToast", """{"noConflict":true}""")
        assertEquals(View.VISIBLE, toast.visibility)
        // hideLoading hides the whole toast view.
        page.invokeHandler("hideLoading")
        assertEquals(View.GONE, toast.visibility)

        // A 500 ms toast reuses the same view, now showing the title, and is gone once the clock
        // moves 500 ms.
        page.invokeHandler("showToast", """{"title":"Saved","duration":500}""")
        assertEquals("Saved", toast.findViewById<TextView>(R.id.toast_text).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, toast.visibility)
    }
}

/*
 * Tests AppletWebChromeClient installed on the SDK's WebView by calling the underlying
 * android.webkit.WebView's chrome client directly, as the engine would. Title and progress go to
 * the client's ChromeCallback; a custom view goes full screen over the decor view; a file chooser
 * starts an activity for result whose answer reaches the file callback through the client's
 * onActivityResult; and a camera permission request waits for the runtime permission. Each test
 * builds its own host, activity, client and web view.
 */
package com.syvonix.lib.applet

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.page.view.webview.AppletWebChromeClient
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebChromeClient
import com.syvonix.lib.applet.page.view.webview.FullscreenContainer
import com.syvonix.lib.applet.webview.IWebView
import com.syvonix.lib.applet.webview.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The applet's web chrome client on the SDK's WebView: the engine's callbacks reach the page's side. */
@RunWith(RobolectricTestRunner::class)
class WebChromeClientsTest {

    private val host = TestHost()
    private val activity = host.activity
    /**
     * The host is set on the client as soon as it is made, before the web view gets it.
     */
    private val client = AppletWebChromeClient(activity).also { it.host = host }
    private val webView = object : WebView(activity, FinAppConfig(), false, null) {}.also { it.setWebChromeClient(client) }
    /**
     * The cast holds only while the SDK WebView runs on the platform engine, as it does here.
     */
    private val engine = webView.getWebView() as android.webkit.WebView
    /**
     * Read from the engine, so each call goes through whatever the SDK WebView installed for
     * client.
     */
    private val chrome get() = engine.webChromeClient!!

    @Test
    fun titleProgressAndFullScreenVideoReachThePage() {
        val told = mutableListOf<String>()
        client.callback = object : FinHTMLWebChromeClient.ChromeCallback {
            override fun onTitle(view: IWebView?, title: String?) { told += "title $title" }
            override fun onProgress(webView: IWebView?, progress: Int) { told += "progress $progress" }
        }
        // Progress and title reach the callback in the order they were called.
        chrome.onProgressChanged(engine, 60)
        chrome.onReceivedTitle(engine, "Shop")
        assertEquals(listOf("progress 60", "title Shop"), told)

        // Portrait is set first so that its restoring after full screen can be checked.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val video = View(activity)
        var hidden = 0
        // The lambda counts calls of the custom view callback; hiding must call it exactly once.
        chrome.onShowCustomView(video) { hidden++ }
        // The video is wrapped in a FullscreenContainer added to the decor view; showing also
        // requests landscape and sets the fullscreen flag.
        val container = video.parent as FullscreenContainer
        assertSame(activity.window.decorView, container.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)

        // Hiding removes the container, calls the callback once, and puts back portrait and the
        // window flags.
        chrome.onHideCustomView()
        assertNull(container.parent)
        assertEquals(1, hidden)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @Test
    fun aFileInputGetsTheFilesChosenOrNothingWhenCancelled() {
        val chosen = mutableListOf<List<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { chosen += it?.toList() }
        // Multiple-image params; the started intent is a chooser around what the chooser params
        // describe.
        val params = object : android.webkit.WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val files = listOf(Uri.parse("content://media/1"), Uri.parse("content://media/2"))

        // Returning true means the client keeps the callback and will answer it later.
        assertTrue(chrome.onShowFileChooser(engine, callback, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        // Two files come back as ClipData items, not as the intent's data; both reach the callback
        // as one list.
        val result = Intent().apply {
            clipData = ClipData.newRawUri(null, files[0]).also { it.addItem(ClipData.Item(files[1])) }
        }
        client.onActivityResult(started.requestCode, Activity.RESULT_OK, result)

        // The second chooser is answered with the same request code; a cancel gives the callback
        // null, so chosen is files then null.
        chrome.onShowFileChooser(engine, callback, params)
        client.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(files, null), chosen)
    }

    @Test
    fun aPageGetsTheCameraOnlyOnceTheUserGrantsIt() {
        val answers = mutableListOf<String>()
        fun request() = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://shop.example")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>?) { answers += "grant" }
            override fun deny() { answers += "deny" }
        }
        val shadow = shadowOf(activity)

        // Without the runtime permission, a video capture request makes the client ask for CAMERA
        // and leaves the request unanswered until the result comes.
        chrome.onPermissionRequest(request())
        val asked = shadow.lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions.single())
        assertEquals(emptyList<String>(), answers)
        // Denied in the dialog: the request is denied.
        activity.onRequestPermissionsResult(asked.requestCode, arrayOf(Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("deny"), answers)

        // Allowed later (in the settings): the next request is granted without asking.
        shadow.grantPermissions(Manifest.permission.CAMERA)
        // With CAMERA already granted no new request is made, so the last requested permission is
        // still the earlier one, and the request is granted.
        chrome.onPermissionRequest(request())
        assertSame(asked, shadow.lastRequestedPermission)
        assertEquals(listOf("deny", "grant"), answers)
    }
}

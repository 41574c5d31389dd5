package com.syvonix.lib.applet

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.ipc.FinAppAIDLService
import com.syvonix.lib.applet.ipc.IFinAppAidlServer
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.page.BasePage
import com.syvonix.lib.applet.utils.HashUtils
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.awaitUntil

/**
 * The host app's part in launching a mini-program: the example applet's package (its app config
 * and three pages, two of them tabs, in the test resources' applet-example/) is sealed as the applet's
 * server seals it and handed over as the applet's package; the SDK is set up with the host app and its
 * config, then its service is asked to open the applet.
 */
object AppletLaunchExample {

    const val APP_ID = "example-applet"
    private val FILES = listOf("app.json", "pages/index/index.html", "pages/detail/detail.html", "pages/about/about.html")

    val info: FinAppInfo get() = FinAppInfo(APP_ID, "release", "Example applet", null).apply {
        appPath = pack().absolutePath
        md5 = "example-1"
        frameworkVersion = "3.1.0"
    }

    /** The package as the store's download leaves it: a zip of the example's files with the applet's password. */
    private fun pack(): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "$APP_ID.zip")
        if (!file.isFile) ZipFile(file, HashUtils.hash("miniprogram$APP_ID").toCharArray()).use { zip ->
            FILES.forEach { name ->
                zip.addStream(javaClass.getResourceAsStream("/applet-example/$name"), ZipParameters().apply {
                    isEncryptFiles = true
                    encryptionMethod = EncryptionMethod.ZIP_STANDARD
                    fileNameInZip = name
                })
            }
        }
        return file
    }

    /** Opens the applet ([info], by default the example's) through the SDK's service, the host app's [config] set up first. */
    fun launch(context: Context, info: FinAppInfo = this.info, isForceUpdate: Boolean = false, config: FinAppConfig = FinAppConfig()) {
        FinAppClient.init(context.applicationContext as Application, config)
        context.bindService(Intent(context, FinAppAIDLService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                IFinAppAidlServer.Stub.asInterface(binder)
                    .navigateToAppWithInfo(APP_ID, getGSon().toJson(info), false, false, isForceUpdate)
                context.unbindService(this)
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }, Context.BIND_AUTO_CREATE)
    }
}

/** The home activity once its applet's package is on the device and the applet shows. */
fun FinAppHomeActivity.awaitApplet(): FinAppHomeActivity = apply { awaitUntil { getAppHost().getAppletLoader().isLoaded() } }

/** The page's script calls [event] with [params] through its bridge (`FinChatJSCore.invokeHandler`); the answer it got, if any yet. */
fun BasePage.invokeHandler(event: String, params: String = "{}"): JSONObject? {
    val bridge = shadowOf(pageCore.pageWebView.getWebView() as android.webkit.WebView).getJavascriptInterface("FinChatJSCore")
    bridge.javaClass.getMethod("invokeHandler", String::class.java, String::class.java, String::class.java)
        .apply { isAccessible = true }.invoke(bridge, event, params, event)
    shadowOf(Looper.getMainLooper()).idle()
    return lastAnswer(event)
}

/** The page's last answer, where it is to a call of [event]. */
fun BasePage.lastAnswer(event: String): JSONObject? =
    shadowOf(pageCore.pageWebView.getWebView() as android.webkit.WebView).lastEvaluatedJavascript
        ?.takeIf { "invokeCallbackHandler(\"$event\"" in it }?.let { JSONObject(it.substringAfter("\"$event\", ").removeSuffix(")")) }

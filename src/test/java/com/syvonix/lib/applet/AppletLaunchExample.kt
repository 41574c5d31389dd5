package com.syvonix.lib.applet

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.ipc.FinAppAIDLService
import com.syvonix.lib.applet.ipc.IFinAppAidlServer
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.utils.StorageUtil

/**
 * The host app's part in launching a mini-program: the example applet's package (its app config
 * and three pages, two of them tabs, in the test resources' applet-example/) is put where the applet store unpacks
 * packages, then the SDK's service is asked to open it.
 */
object AppletLaunchExample {

    const val APP_ID = "example-applet"
    private val FILES = listOf("app.json", "pages/index/index.html", "pages/detail/detail.html", "pages/about/about.html")

    val info: FinAppInfo get() = FinAppInfo(APP_ID, "release", "Example applet", null)

    /** Puts the package on the device, as the store's download would. */
    fun install(context: Context) {
        val dir = StorageUtil.getMiniAppSourceDir(context, info.finStoreConfig.storeName, info.frameworkVersion, APP_ID)
        FILES.forEach { name ->
            val file = dir.resolve(name).apply { parentFile?.mkdirs() }
            javaClass.getResourceAsStream("/applet-example/$name")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        }
    }

    /** Installs the package and opens the applet ([info], by default the example's) through the SDK's service. */
    fun launch(context: Context, info: FinAppInfo = this.info, isForceUpdate: Boolean = false) {
        install(context)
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

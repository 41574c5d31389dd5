package com.syvonix.lib.applet.main

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.modules.ext.drawToBitmap
import com.syvonix.lib.applet.modules.ext.saveAsPng
import com.syvonix.lib.applet.service.JSEngineView
import java.io.File
import java.util.WeakHashMap

/** A game applet's screen: its service draws into the game view, which fills the home activity. */
class GameManager private constructor(private val activity: Activity) {

    private val gameView = FrameLayout(activity)
    var gameService: JSEngineView? = null
        private set
    var apisManager: ApisManager? = null
        private set

    fun setup(gameService: JSEngineView, apisManager: ApisManager) {
        this.gameService = gameService
        this.apisManager = apisManager
        (gameService.parent as? ViewGroup)?.removeView(gameService)
        gameView.addView(gameService, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun attachTo(container: ViewGroup) {
        container.addView(gameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** The game's screen as a PNG file's path; null before it is laid out. */
    fun capturePicture(snapShotWholePage: Boolean, onGet: (String?) -> Unit) {
        onGet(gameView.drawToBitmap().saveAsPng(File(activity.cacheDir, "game_snapshot.png")))
    }

    companion object {
        private val managers = WeakHashMap<Activity, GameManager>()

        @JvmStatic
        @Synchronized
        fun get(activity: Activity): GameManager = managers.getOrPut(activity) { GameManager(activity) }
    }
}

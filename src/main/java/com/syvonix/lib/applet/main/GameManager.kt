package com.syvonix.lib.applet.main

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.FrameLayout
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.game.FontModule
import com.syvonix.lib.applet.api.game.GameConfigModule
import com.syvonix.lib.applet.api.game.GameKeyboardModule
import com.syvonix.lib.applet.canvas.core.font.CanvasFont
import com.syvonix.lib.applet.modules.ext.drawToBitmap
import com.syvonix.lib.applet.modules.ext.saveAsPng
import com.syvonix.lib.applet.service.JSBridgeSender
import com.syvonix.lib.applet.service.JSEngineView
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A game applet's screen: its service draws into the game view, which fills the home activity. */
class GameManager private constructor(private val activity: Activity) {

    private val gameView = FrameLayout(activity)
    var gameService: JSEngineView? = null
        private set
    var apisManager: ApisManager? = null
        private set
    private val keyboardVisibilityListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    /** The game's service goes into the game view, and the game's APIs into [apisManager]. */
    fun setup(gameService: JSEngineView, apisManager: ApisManager) {
        this.gameService = gameService
        this.apisManager = apisManager
        (gameService.parent as? ViewGroup)?.removeView(gameService)
        gameView.addView(gameService, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val home = gameService.host.activity as FinAppHomeActivity
        apisManager.add(FontModule(gameService.host))
        apisManager.add(GameConfigModule(home))
        apisManager.add(GameKeyboardModule(home))
    }

    /** What the game's script runs on: its service. */
    fun getJsBridge(): JSBridgeSender? = gameService

    /** Sends [event] with its JSON [params] to the game's service. */
    fun sendEvent(event: String, params: String) {
        gameService?.notifyServiceSubscribeHandler(event, params)
    }

    /** Loads a font file for the game; its family is the file's name, which the game's canvas and text measures take. */
    fun loadFont(file: File): String {
        CanvasFont.loaded[file.nameWithoutExtension] = Typeface.createFromFile(file)
        return file.nameWithoutExtension
    }

    /** Turns the game's screen to [value] ("portrait", "landscape" or "landscapeReverse"), then calls [done]. */
    fun setDeviceOrientation(value: String, done: () -> Unit) {
        activity.requestedOrientation = when (value) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "landscapeReverse" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> throw IllegalArgumentException("invalid value $value")
        }
        done()
    }

    /** Told whether the game engine's own keyboard shows. */
    fun addKeyboardVisibilityListener(listener: (Boolean) -> Unit) {
        keyboardVisibilityListeners.addIfAbsent(listener)
    }

    fun removeKeyboardVisibilityListener(listener: (Boolean) -> Unit) {
        keyboardVisibilityListeners.remove(listener)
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

        /** Drops the activity's manager, which holds the activity and so would keep its entry. */
        @JvmStatic
        @Synchronized
        fun remove(activity: Activity) {
            managers.remove(activity)
        }
    }
}

package com.syvonix.lib.applet.media.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.media.video.context.VideoPlayerContext
import com.syvonix.lib.applet.modules.ext.dip2px
import com.syvonix.lib.applet.media.video.player.VideoPlayer as MediaVideoPlayer

/** A page's video view: the surface a video player context draws the page's video [playerId] on. */
class VideoPlayer2(context: Context) : FrameLayout(context) {

    var pageId: Int = 0
    var playerId: String = ""

    private var sameLayer = false
    private var fullscreen = false
    private var surface: Surface? = null
    private val surfaceListeners = mutableListOf<(Surface) -> Unit>()

    /** The player context that draws its video on this view: the one its controls work. */
    var playerContext: VideoPlayerContext? = null

    private var touchConsumed = false
    private val playButton = ImageView(context)

    /**
     * The video's controls, drawn in the page's web view's layer ([render]): a tap on them shows or hides
     * them, a tap on their button while they show plays or pauses the video.
     */
    val controller: FrameLayout = object : FrameLayout(context) {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean = super.dispatchTouchEvent(event).also { touchConsumed = it }
    }

    init {
        playButton.setOnTouchListener(onTap { playerContext?.run { if (state == MediaVideoPlayer.STATE_PLAYING) pause() else play() } })
        controller.addView(playButton, LayoutParams(context.dip2px(48f), context.dip2px(48f), Gravity.CENTER))
        controller.setOnTouchListener(onTap { playerContext?.toggleControls() })
        addView(TextureView(context).apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                    val surface = Surface(texture)
                    this@VideoPlayer2.surface = surface
                    surfaceListeners.toList().forEach { it(surface) }
                }

                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                    surface?.release()
                    surface = null
                    return true
                }

                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
            }
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Whether the page's web view draws the video in its own layer (this view then only lends its surface). */
    fun isSameLayer(): Boolean = sameLayer

    fun setSameLayer(sameLayer: Boolean) {
        this.sameLayer = sameLayer
    }

    fun isFullscreen(): Boolean = fullscreen

    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
    }

    /** Hands [listener] the view's surface: now, or once it is there. */
    fun onSurfaceAvailable(listener: (Surface) -> Unit) {
        surfaceListeners.add(listener)
        surface?.let(listener)
    }

    /** Whether the controls took the last touch dispatched to them. */
    fun isTouchConsumed(): Boolean = touchConsumed

    /** Draws the controls as they stand on [canvas], filling it (the controls' layer's, on its [surface]). */
    fun render(canvas: Canvas, surface: Surface?) {
        val player = playerContext
        playButton.visibility = if (player?.controlsShowing == true) VISIBLE else INVISIBLE
        playButton.setImageResource(if (player?.state == MediaVideoPlayer.STATE_PLAYING) R.drawable.fin_ic_pause else R.drawable.fin_ic_play)
        controller.measure(MeasureSpec.makeMeasureSpec(canvas.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(canvas.height, MeasureSpec.EXACTLY))
        controller.layout(0, 0, canvas.width, canvas.height)
        controller.draw(canvas)
    }

    /** Takes each touch and runs [action] when a tap lifts. */
    private fun onTap(action: () -> Unit) = View.OnTouchListener { _, event ->
        if (event.actionMasked == MotionEvent.ACTION_UP) action()
        true
    }
}

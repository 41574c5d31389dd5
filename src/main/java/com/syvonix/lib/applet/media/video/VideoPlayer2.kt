package com.syvonix.lib.applet.media.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

/** A page's video view: the surface a video player context draws the page's video [playerId] on. */
class VideoPlayer2(context: Context) : FrameLayout(context) {

    var pageId: Int = 0
    var playerId: String = ""

    private var sameLayer = false
    private var fullscreen = false
    private var surface: Surface? = null
    private val surfaceListeners = mutableListOf<(Surface) -> Unit>()

    init {
        addView(TextureView(context).apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                    val surface = Surface(texture)
                    this@VideoPlayer2.surface = surface
                    surfaceListeners.toList().also { surfaceListeners.clear() }.forEach { it(surface) }
                }

                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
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
        surface?.let(listener) ?: surfaceListeners.add(listener)
    }
}

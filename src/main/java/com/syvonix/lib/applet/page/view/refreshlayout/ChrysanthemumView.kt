/*
 * Draws twelve rounded spokes whose opaque head moves one place every 80 ms through a runnable
 * that reposts itself. start clears any pending turn before posting, so repeated calls don't make
 * it spin faster. stop and detaching from the window end the loop.
 */
package com.syvonix.lib.applet.page.view.refreshlayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/** The refresh header's loading sign: twelve spokes round a centre, the brightest turning while it runs. */
class ChrysanthemumView(context: Context) : View(context) {

    companion object {
        private const val SPOKES = 12
        private const val STEP_MS = 80L
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Index of the opaque spoke, always in 0 to 11.
     */
    private var head = 0

    private val turn = object : Runnable {
        override fun run() {
            head = (head + 1) % SPOKES
            invalidate()
            postDelayed(this, STEP_MS)
        }
    }

    fun start() {
        removeCallbacks(turn)
        postDelayed(turn, STEP_MS)
    }

    fun stop() {
        removeCallbacks(turn)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(cx, cy)
        // Each spoke is a fifth of the radius thick and runs from the outer edge halfway to the
        // centre.
        paint.strokeWidth = radius / 5
        for (i in 0 until SPOKES) {
            // The head spoke is opaque, those behind it fade.
            paint.alpha = 255 - (head - i + SPOKES) % SPOKES * 200 / SPOKES
            // Alpha falls by 200/12 per place behind the head: 239 for one place behind and 72 for
            // eleven places behind.
            canvas.save()
            // Spoke i is turned i·30° about the centre.
            canvas.rotate(i * 360f / SPOKES, cx, cy)
            canvas.drawLine(cx, cy - radius + paint.strokeWidth / 2, cx, cy - radius / 2, paint)
            canvas.restore()
        }
    }
}

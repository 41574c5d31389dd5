/*
 * Bitmap helpers that save a bitmap as a PNG, capture a view or web view, decode a file, and
 * shrink a bitmap to a byte budget. The web view snapshot either draws the full scrolled content
 * or copies the visible drawing cache.
 */
@file:JvmName("BitmapKt")

package com.syvonix.lib.applet.modules.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix

import com.syvonix.lib.applet.webview.WebView

import java.io.File

import kotlin.math.sqrt

/** Writes the bitmap to [file] as a PNG; its path, or null where it could not be written. */
fun Bitmap?.saveAsPng(file: File): String? = this?.let { bitmap ->
    runCatching { file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }; file.absolutePath }.getOrNull()
}

/** What the view shows now, or null before it is laid out. */
fun android.view.View.drawToBitmap(): Bitmap? =
    if (width == 0 || height == 0) null
    else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

inline fun WebView.snapshot(deep: Boolean): Bitmap? {
    // Returns null unless getWebView() gives a platform android.webkit.WebView.
    return if (this.getWebView() is android.webkit.WebView) {
        val bitmap = if (deep) {
            val wrappedWebView = this.getWebView() as android.webkit.WebView
            // Height is the content height times the scale, so the bitmap covers the whole page
            // and not only the visible part; RGB_565 uses half the bytes of ARGB_8888.
            Bitmap.createBitmap(
                    wrappedWebView.measuredWidth,
                    (wrappedWebView.contentHeight * wrappedWebView.scale).toInt(),
                    Bitmap.Config.RGB_565
            ).apply {
                val canvas = Canvas(this)
                wrappedWebView.draw(canvas)
            }
        } else {
            (this.getWebView() as android.webkit.WebView).apply {
                // The drawing cache holds only what is currently visible, so Bitmap.createBitmap
                // copies it and the cache is switched off again afterwards.
                isDrawingCacheEnabled = true
            }.drawingCache.let { cache ->
                Bitmap.createBitmap(cache).apply {
                    this@snapshot.getWebView().apply {
                        isDrawingCacheEnabled = false
                    }
                }
            }
        }
        bitmap
    } else {
        null
    }
}

fun decodeFile(file: File?, options: BitmapFactory.Options?): Bitmap? {
    // Yields null for a null file or a path that does not exist, without reaching the decoder.
    return if (file != null && file.exists()) {
        BitmapFactory.decodeFile(file.absolutePath, options)
    } else {
        null
    }
}

/**
 * 压缩图片
 * targetSize 压缩之后的大小
 */
fun Bitmap.compressToTargetSize(targetSize: Int): Bitmap {
    val bitmapByteCount = byteCount
    if (bitmapByteCount <= targetSize) {
        return this
    }
    // Byte count grows with pixel count, so scaling each side by the square root of the ratio aims
    // at the target, with 0.01 as a margin. For example, an ARGB_8888 image of 1000 by 1000 is
    // 4,000,000 bytes; a target of 1,000,000 gives 0.5 - 0.01 = 0.49, which is 490 by 490, or
    // 960,400 bytes.
    val scale = sqrt(targetSize / bitmapByteCount.toDouble()).toFloat() - 0.01f
    val matrix = Matrix().apply { setScale(scale, scale) }
    var compressedBitmap = Bitmap.createBitmap(
        this, 0, 0, width, height, matrix, true
    )
    // 保证压缩之后的大小小于等于目标大小
    while (compressedBitmap.byteCount > targetSize) {
        // Each extra pass shrinks both sides to 95%, which cuts the bytes by about 9.75%.
        matrix.setScale(0.95f, 0.95f)
        compressedBitmap = Bitmap.createBitmap(
            compressedBitmap,
            0, 0,
            compressedBitmap.width,
            compressedBitmap.height,
            matrix, true
        )
    }
    return compressedBitmap
}

package com.syvonix.lib.applet.modules.barcode

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import com.google.zxing.RGBLuminanceSource
import com.journeyapps.barcodescanner.Decoder
import com.syvonix.lib.applet.modules.ext.BackgroundExecutor

/**
 * Decodes the code in a picked image off the main thread and tells the handler: 1004 with the
 * result when one was found, 1003 when the image could not be read or holds no code.
 */
class ImageDecodeTask(context: Context, private val uri: Uri?, private val decoder: Decoder, private val handler: Handler) {

    private val resolver = context.applicationContext.contentResolver

    fun execute() {
        BackgroundExecutor.submit {
            val result = try {
                uri?.let { resolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }?.let { bitmap ->
                    val pixels = IntArray(bitmap.width * bitmap.height)
                    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                    decoder.decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
                }
            } catch (e: Exception) {
                null
            }
            handler.obtainMessage(if (result != null) 1004 else 1003, result).sendToTarget()
        }
    }
}

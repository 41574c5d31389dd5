// Stand-in for the camera barcode scanner view: no camera here, so the frames it is shown are handed in
// (onPreviewFrame) and decoded with zxing core; a decoded code goes to the result handler while the camera runs.
package dj

import android.content.Context
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

class BarcodeScanner(context: Context) : FrameLayout(context) {

    interface ResultHandler {
        fun handleResult(rawResult: Result)
    }

    private var handler: ResultHandler? = null
    private var previewing = false

    fun setResultHandler(resultHandler: ResultHandler?) {
        handler = resultHandler
    }

    fun startCamera() {
        previewing = true
    }

    fun stopCamera() {
        previewing = false
    }

    fun resumeCameraPreview(resultHandler: ResultHandler?) {
        handler = resultHandler
        previewing = true
    }

    /** A camera frame (ARGB pixels): decoded while previewing; a found code stops the preview until it is resumed. */
    fun onPreviewFrame(pixels: IntArray, width: Int, height: Int) {
        val resultHandler = handler ?: return
        if (!previewing) return
        val result = try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels))))
        } catch (e: NotFoundException) {
            return
        }
        previewing = false
        resultHandler.handleResult(result)
    }
}

/*
 * Hosts a full-screen barcode scanner. A CaptureController runs live camera decoding on the
 * DecoratedBarcodeView, and this activity adds pinch and double-tap zoom, a flashlight toggle and
 * a picker for decoding a gallery image. Lifecycle callbacks (resume, pause, destroy, permission
 * results, state saving) are forwarded to the controller created in onCreate; it is null before
 * then, so each forward uses a safe call. A picked image is decoded by ImageDecodeTask, and the
 * outcome returns as a Message to resultHandler. The handler either returns the text and format
 * through sendResult and finishes, or shows a toast.
 */
package com.syvonix.lib.applet.modules.barcode

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.view.ViewCompat

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.base.BaseActivity2
import com.syvonix.lib.applet.modules.barcode.camera.CameraFlashChecker
import com.syvonix.lib.applet.modules.ext.defaultIfNull
import com.syvonix.lib.applet.modules.ext.enableDisplayCutout
import com.syvonix.lib.applet.modules.ext.isVisible
import com.google.zxing.DecodeHintType
import com.google.zxing.Result
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.Decoder as BarcodeDecoder
import com.journeyapps.barcodescanner.DecoderResultPointCallback as ResultPointCollector

import java.util.EnumMap

class CaptureActivity : BaseActivity2() {

    companion object {
        /**
         * Puts the decoded text under "result" and the format name under "scanType", with
         * RESULT_OK. It does not finish the activity, so the caller must do that afterwards.
         */
        fun sendResult(activity: Activity, result: Result) {
            val intent = Intent()
            intent.putExtra("result", result.text)
            intent.putExtra("scanType", result.barcodeFormat.toString())
            activity.setResult(Activity.RESULT_OK, intent)
        }
    }

    private val scaleGestureDetector: ScaleGestureDetector by lazy {
        // Built lazily, the first time the touch listener passes an event to it.
        ScaleGestureDetector(this, object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val zoom = zoomFactor(detector)
                val barcodeScannerView = findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView)
                barcodeScannerView.barcodeView.zoom(zoom, false)
                // Returning false leaves the event unhandled, so the detector keeps accumulating,
                // and scaleFactor stays relative to the start of the pinch rather than to the
                // previous onScale call.
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                val zoom = zoomFactor(detector)
                val barcodeScannerView = findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView)
                barcodeScannerView.barcodeView.zoom(zoom, true)
                // Must return true, or the detector drops the rest of this pinch gesture.
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                val zoom = zoomFactor(detector)
                val barcodeScannerView = findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView)
                barcodeScannerView.barcodeView.zoom(zoom, false)
            }

            // Amplifies the pinch ratio so small pinches zoom visibly: a scaleFactor of 1.1
            // becomes 1.98, 0.9 becomes 0.5, and exactly 1 stays 1.0.
            private fun zoomFactor(detector: ScaleGestureDetector): Double {
                val scale = detector.scaleFactor
                return when {
                    scale > 1 -> 1.8 * scale
                    scale < 1 -> scale / 1.8
                    else -> 1.0
                }
            }
        })
    }

    private val gestureDetector: GestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                val barcodeScannerView = findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView)
                barcodeScannerView.barcodeView.toggleZoom()
                return true
            }
        })
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that first reads this lazy
     * property. That thread is the main thread in onActivityResult, which lets the callback show
     * toasts and finish.
     */
    private val resultHandler: Handler by lazy {
        Handler(object : Handler.Callback {
            override fun handleMessage(message: Message): Boolean {
                // Drops results that arrive after the activity began finishing, so a late decode
                // cannot set a result a second time.
                if (isFinishing) return true

                // 1004: the picked image was decoded, 1003: decoding it failed
                if (message.what == 1004) {
                    // If obj is not a Result, the cast throws and is caught here, and the scanner
                    // stays open. The scan callback fires only after finish() has been requested.
                    try {
                        sendResult(activity = this@CaptureActivity, result = message.obj as Result)
                        finish()
                        controller?.scanCallback?.onScanSuccess()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (message.what == 1003) {
                    Toast.makeText(this@CaptureActivity,
                            R.string.fin_applet_scan_image_failed,
                            Toast.LENGTH_SHORT
                    ).show()
                }
                return true
            }
        })
    }

    private var controller: CaptureController? = null
    private var flashOn: Boolean = false

    override fun initStatusBarStyle(): BaseActivity.StatusBarStyle = BaseActivity.StatusBarStyle.TRANSPARENT_FRONT_LIGHT

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        enableDisplayCutout()
        super.onCreate(savedInstanceState)
        // Android 15 enforces edge-to-edge for apps targeting 35. Turning off contrast enforcement
        // stops a scrim from covering the camera preview behind the navigation bar.
        if (applicationInfo.targetSdkVersion >= 35 && Build.VERSION.SDK_INT >= 35) {
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.fin_applet_activity_barcode_capture)

        val flashlightLayoutParams =
            findViewById<ImageView>(R.id.flashlightIv).layoutParams as? ViewGroup.MarginLayoutParams
        // The base bottom margins are read once, before any insets pass. Each pass then sets base
        // plus inset instead of stacking the inset again on every callback.
        val flashlightMarginBottom = flashlightLayoutParams?.bottomMargin.defaultIfNull()
        val selectImageLayoutParams =
            findViewById<ImageView>(R.id.selectImageIv).layoutParams as? ViewGroup.MarginLayoutParams
        val selectImageMarginBottom = selectImageLayoutParams?.bottomMargin.defaultIfNull()
        // Keep the back button and the bottom buttons clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<ImageView>(R.id.backIv)) { v, insets ->
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)

            // For example, a base margin of 48px and a 30px inset give 78px; a later pass with a 0
            // inset restores 48px.
            val bottomInsets = insets.systemWindowInsetBottom

            flashlightLayoutParams?.let {
                it.bottomMargin = flashlightMarginBottom + bottomInsets
                findViewById<ImageView>(R.id.flashlightIv).layoutParams = it
            }
            selectImageLayoutParams?.let {
                it.bottomMargin = selectImageMarginBottom + bottomInsets
                findViewById<ImageView>(R.id.selectImageIv).layoutParams = it
            }
            // The insets are returned rather than consumed, so other views still receive them.
            insets
        }

        findViewById<ImageView>(R.id.backIv).setOnClickListener {
            onBackPressed()
        }

        // Every event goes to both detectors so double-tap and pinch work together. The listener
        // returns the scale detector's result alone.
        findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            scaleGestureDetector.onTouchEvent(event)
        }

        // The flash button appears only on devices with a flash. flashOn records what this button
        // last requested and is flipped before the matching torch call.
        if (CameraFlashChecker.hasFlashlight(this)) {
            findViewById<ImageView>(R.id.flashlightIv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.flashlightIv).setOnClickListener {
                flashOn = !flashOn
                if (flashOn) {
                    findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).turnOnFlashlight()
                } else {
                    findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).turnOffFlashlight()
                }
            }
        }

        // Callers pass onlyFromCamera=true to keep the gallery button hidden.
        if (!intent.getBooleanExtra("onlyFromCamera", false)) {
            findViewById<ImageView>(R.id.selectImageIv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.selectImageIv).setOnClickListener {
                pickImage()
            }
        }

        // Must run after both visibility decisions above, because it reads the final visibility of
        // both buttons.
        centerActionButtons()

        // The controller is stored only after start(), so any forwarded lifecycle call before this
        // point sees null and does nothing.
        val captureController = CaptureController(this, findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView))
        captureController.initialize(intent, savedInstanceState)
        captureController.start()
        controller = captureController
    }

    override fun onDestroy() {
        super.onDestroy()
        controller?.release()
    }

    /**
     * The scanner view gets the first chance at key presses; keys it does not handle fall through
     * to the default activity handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).onKeyDown(keyCode,
                event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        controller?.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        // Permission results are handed entirely to the controller.
        controller?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        controller?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        controller?.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick made with pickImage's request code 30030 is decoded. data?.data
        // is the chosen image Uri and is null when the picker returns no intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 30030) {
            ImageDecodeTask(this, data?.data, createDecoder(), resultHandler).execute()
        }
    }

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, 30030)
    }

    /**
     * Builds the decoder from the same factory the live scanner uses. The result point collector
     * is passed in as a hint and then pointed back at the decoder it serves, so the two are linked
     * both ways.
     */
    private fun createDecoder(): BarcodeDecoder {
        val decoderFactory = findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).decoderFactory
        val resultPointCollector = ResultPointCollector()
        val hints: MutableMap<DecodeHintType, Any> = EnumMap(DecodeHintType::class.java)
        hints[DecodeHintType.NEED_RESULT_POINT_CALLBACK] = resultPointCollector
        val decoder = decoderFactory.createDecoder(hints)
        resultPointCollector.setDecoder(decoder)
        return decoder
    }

    /**
     * When both buttons are visible, their side-by-side rules stay. When only one is visible, its
     * rule tying it to the other button is removed and it is centred horizontally. When neither is
     * visible, nothing changes. The casts require both buttons to sit in a RelativeLayout.
     */
    private fun centerActionButtons() {
        if (findViewById<ImageView>(R.id.flashlightIv).isVisible() && findViewById<ImageView>(R.id.selectImageIv).isVisible()) {
            return
        }

        if (findViewById<ImageView>(R.id.flashlightIv).isVisible()) {
            var layoutParams = findViewById<ImageView>(R.id.flashlightIv).layoutParams as RelativeLayout.LayoutParams
            layoutParams.removeRule(RelativeLayout.START_OF)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            findViewById<ImageView>(R.id.flashlightIv).layoutParams = layoutParams
        }

        if (findViewById<ImageView>(R.id.selectImageIv).isVisible()) {
            var layoutParams = findViewById<ImageView>(R.id.selectImageIv).layoutParams as RelativeLayout.LayoutParams
            layoutParams.removeRule(RelativeLayout.END_OF)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            findViewById<ImageView>(R.id.selectImageIv).layoutParams = layoutParams
        }
    }
}

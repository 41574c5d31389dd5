package com.syvonix.lib.applet.modules.barcode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * Runs the capture screen's scanner through the camera's lifecycle; the first code decoded is
 * handed back as the screen's result (see [CaptureActivity.sendResult]).
 */
class CaptureController(private val activity: Activity, barcodeView: DecoratedBarcodeView) :
    CaptureManager(activity, barcodeView) {

    interface ScanCallback {
        fun onScanSuccess()
    }

    var scanCallback: ScanCallback? = null

    fun initialize(intent: Intent, savedInstanceState: Bundle?) = initializeFromIntent(intent, savedInstanceState)

    fun start() = decode()

    fun resume() = onResume()

    fun pause() = onPause()

    fun release() = onDestroy()

    override fun returnResult(rawResult: BarcodeResult) {
        CaptureActivity.sendResult(activity, rawResult.result)
        closeAndFinish()
        scanCallback?.onScanSuccess()
    }
}

package com.syvonix.lib.applet.modules.barcode

import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView

// The zoom a pinch began at, as an index into the camera's zoom ratios.
private var pinchStartZoom = 0

/** Zooms the camera to the zoom the pinch began at times the factor; begin starts a new pinch. */
fun BarcodeView.zoom(factor: Double, begin: Boolean) = changeCameraParameters { params ->
    if (params.isZoomSupported) {
        if (begin) pinchStartZoom = params.zoom
        val ratios = params.zoomRatios
        val target = ratios[pinchStartZoom] * factor
        params.zoom = ratios.indexOfFirst { it >= target }.takeIf { it >= 0 } ?: params.maxZoom
    }
    params
}

/** A zoomed camera goes back to no zoom, else it zooms to the middle of its range. */
fun BarcodeView.toggleZoom() = changeCameraParameters { params ->
    if (params.isZoomSupported) {
        params.zoom = if (params.zoom > 0) 0 else params.maxZoom / 2
    }
    params
}

fun DecoratedBarcodeView.turnOnFlashlight() = setTorchOn()

fun DecoratedBarcodeView.turnOffFlashlight() = setTorchOff()

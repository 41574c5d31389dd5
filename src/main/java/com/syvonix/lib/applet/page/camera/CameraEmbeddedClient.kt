/*
 * Embeds a live camera preview in a page and opens it only once both a drawing surface and a
 * non-empty layout rect are known. onSurfaceCreated and onRectChanged can arrive in either order,
 * and whichever one completes the pair starts a single scope-and-permission request. On success it
 * opens a RealisticCamera1 registered with the host's FinCameraManager. Open results and refusals
 * are published to the page as an event named from the camera id. Page navigation pauses and
 * resumes the preview, and destruction stops and unregisters the camera only if it was opened.
 */
package com.syvonix.lib.applet.page.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.Surface
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.camera.CameraSurfaceProvider
import com.syvonix.lib.applet.camera.FinCameraManager
import com.syvonix.lib.applet.camera.realistic.RealisticCamera
import com.syvonix.lib.applet.camera.realistic.RealisticCamera1
import com.syvonix.lib.applet.model.CameraParams
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.ext.toPixels
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.PageNavigationListener
import com.syvonix.lib.applet.page.components.embedded.EmbeddedClient
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import com.syvonix.lib.applet.utils.Size
import com.syvonix.lib.applet.utils.mainHandler
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget
import org.json.JSONObject

internal class CameraEmbeddedClient(
        pageCore: PageCore,
        params: Map<String, String>,
        widget: IEmbeddedWidget
) : EmbeddedClient(pageCore, params, widget), CameraSurfaceProvider {

    private val context: Context
        get() = pageCore.context

    /**
     * Obtained with the same getInstance(pageCore.host) call that CameraUpdateHandler uses to find
     * the active camera and the hidden flags.
     */
    private val cameraManager by lazy { FinCameraManager.getInstance(pageCore.host) }

    private val cameraParams: CameraParams by lazy {
        gSon.fromJson(params["data"], CameraParams::class.java)
    }

    /**
     * Referencing camera anywhere, including the navigation listener, creates this object even if
     * openCamera never runs.
     */
    private val camera: RealisticCamera1 by lazy {
        RealisticCamera1(context, this).also {
            it[R.id.fin_applet_camera_id] = cameraParams.cameraId
            it[R.id.fin_applet_camera_webview_id] = cameraParams.webviewId
            it[R.id.fin_applet_camera_page_core_id] = pageCore.pageCoreId
        }
    }

    private val onPageCoreDisplayListener by lazy {
        object : PageNavigationListener {
            override fun onPageOpen(openType: String) {
                super.onPageOpen(openType)
                // A page reopening leaves a camera alone unless it is paused.
                if (camera.isPaused()) {
                    camera.resume()
                }
            }
            override fun onPageClose(closeType: String) {
                super.onPageClose(closeType)
                // Pauses on every close, whether or not the camera was ever opened.
                camera.pause()
            }
        }
    }

    /**
     * getSurface dereferences this with !!, so it must be set before the camera asks for it;
     * openCamera is reached only after requestCameraPermission has seen it non-null.
     */
    private var surface: Surface? = null
    /**
     * previewRect is the size reported through getSize, while layoutRect holds the latest laid-out
     * rect after toPixels conversion.
     */
    private val previewRect = Rect()
    private val layoutRect = Rect()
    private var scopeRequested = false
    /**
     * Set when openCamera runs, not when the open succeeds; onDestroy and onRectChanged branch on
     * it.
     */
    private var started = false

    init {
        pageCore.addNavigationListener(onPageCoreDisplayListener)
    }

    override fun getIdentifier(): String {
        return camera.getId().toString()
    }

    override fun getSize(): Size {
        return Size(previewRect.width(), previewRect.height())
    }

    override fun getSurface(): Surface = surface!!

    override fun onDestroy() {
        super.onDestroy()

        pageCore.removeNavigationListener(onPageCoreDisplayListener)

        // addCamera happens only in openCamera, so an unopened client has nothing to stop or
        // remove.
        if (started) {
            camera.stop()
            cameraManager.removeCamera(camera)
        }
    }

    override fun onRectChanged(rect: Rect?) {
        super.onRectChanged(rect)

        rect?.let {
            this.layoutRect.set(
                    it.left.toPixels(context),
                    it.top.toPixels(context),
                    it.right.toPixels(context),
                    it.bottom.toPixels(context)
            )
            // After start, only a change in width or height counts. For example, a move from
            // (0,0,300,200) to (50,50,350,250) keeps 300x200 and does nothing, while a change to
            // 300x400 updates previewRect and refreshes a running preview.
            if (started) {
                if (layoutRect.width() != previewRect.width() || layoutRect.height() != previewRect.height()) {
                    previewRect.set(layoutRect)
                    if (camera.isPreviewing()) {
                        camera.refreshPreview()
                    }
                }
            } else {
                // Before start, every rect is copied and the request is retried; an empty rect is
                // rejected inside requestCameraPermission.
                previewRect.set(layoutRect)
                requestCameraPermission()
            }
        }
    }

    override fun onSurfaceCreated(surface: Surface?) {
        super.onSurfaceCreated(surface)
        // A null surface is ignored and does not clear a surface already stored.
        surface?.let {
            this.surface = it
            requestCameraPermission()
        }
    }

    private fun openCamera() {
        // getCameraIds yields a pair: the second entry is used for "front", and the first for any
        // other value, including a missing position.
        val cameraId = when (cameraParams.devicePosition) {
            "front" -> camera.getCameraIds().second.toInt()
            else -> camera.getCameraIds().first.toInt()
        }
        val option = RealisticCamera.Status(
                cameraParams.resolutionCompat,
                cameraParams.mode,
                cameraParams.flash,
                cameraParams.frameSize
        )

        // The camera is registered before open is called, and started becomes true right after the
        // call returns, so a later onDestroy stops and removes it even if onOpened never fires.
        cameraManager.addCamera(camera)
        camera.open(cameraId, option, object : RealisticCamera.OpenCallback {
            override fun onOpened(status: RealisticCamera.Status) {
                // On success the page gets errMsg "insertCamera:ok" together with the maximum zoom
                // reported by the opened status.
                val errMsg = JSONObject().put("errMsg", "insertCamera:ok").put("maxZoom", status.getMaxZoom())
                pageCore.publishHandler(EmbeddedManager.getEventName(cameraParams.cameraId), errMsg.toString())
                // Frame delivery to the page is wired only when the opened status has it enabled.
                if (status.isFrameCallbackEnabled()) {
                    CameraFrameCallback(pageCore).let { frameCallback ->
                        camera.setFrameCallback(frameCallback)
                    }
                }

                // The hidden flag is stored per webview, and when it is set, whichever camera the
                // manager reports as active is paused right after opening.
                cameraManager.setHidden(cameraParams.webviewId, cameraParams.hide)
                if (cameraParams.hide) {
                    cameraManager.getActiveCamera()?.pause()
                }
            }
        })
        started = true
    }

    /**
     * Once the surface and a non-empty size are known, asks for the camera scope and
     * permission (only once) and opens the camera when both are granted.
     */
    private fun requestCameraPermission() {
        if (surface == null) return
        if (previewRect.isEmpty) return
        if (scopeRequested) return
        // Set before posting, so later surface or rect changes do not ask again.
        scopeRequested = true
        // Runs on the main handler, and the runtime permission step casts context to Activity, so
        // the page's context must be an Activity.
        mainHandler.post {
            val appId = pageCore.host.appId
            val apiEngine = pageCore.host
            val scopeManager = AppletScopeManager(context, appId)
            scopeManager.requestScope(apiEngine, ScopeRequest().apply {
                addScope("scope.camera")
            }) {
                // The three failures are told apart by errMsg: "auth deny" when the scope is
                // refused, "unauthorized" when permission is denied, and "unauthorized
                // disableauthorized" when the user chose never ask again; each also reports false
                // to the scope manager.
                if (it) {
                    (context as Activity).checkPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            onGranted = {
                                scopeManager.authResultCallback("scope.camera", true)
                                openCamera()
                            },
                            onDenied = {
                                scopeManager.authResultCallback("scope.camera", false)
                                val errMsg = JSONObject().put("errMsg", "insertCamera:fail unauthorized")
                                pageCore.publishHandler(EmbeddedManager.getEventName(cameraParams.cameraId), errMsg.toString())
                            },
                            onNeverAskAgain = {
                                scopeManager.authResultCallback("scope.camera", false)
                                val errMsg = JSONObject().put("errMsg", "insertCamera:fail unauthorized disableauthorized")
                                pageCore.publishHandler(EmbeddedManager.getEventName(cameraParams.cameraId), errMsg.toString())
                            }
                    )
                } else {
                    scopeManager.authResultCallback("scope.camera", false)
                    val errMsg = JSONObject().put("errMsg", "insertCamera:fail auth deny")
                    pageCore.publishHandler(EmbeddedManager.getEventName(cameraParams.cameraId), errMsg.toString())
                }
            }
        }
    }
}

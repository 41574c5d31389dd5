package com.syvonix.lib.applet.model

import com.google.gson.annotations.SerializedName

/** The page's insertion or update of a native view: its id, type, place on the page and the view's own params. */
data class ShowNativeViewParams(
    val nativeViewId: String = "",
    val type: String? = null,
    val style: Style? = null,
    val params: Map<String, Any?>? = null,
    /** Whether the view is the picture-in-picture copy of another. */
    var pipMode: Boolean = false,
    /** Whether the view is drawn into the page's web view (same-layer rendering). */
    @SerializedName("sameLayer")
    var isSameLayer: Boolean = false
) {
    /** Size and place in dp; an update carries only what changes. */
    data class Style(val width: Float? = null, val height: Float? = null, val top: Float? = null, val left: Float? = null)
}

/** A task the page runs on a native view, with its data. */
data class InvokeNativeViewTaskParams(
    val nativeViewId: String = "",
    val eventName: String? = null,
    val data: Map<String, Any?>? = null
)

data class HideNativeViewParams(val nativeViewId: String = "")

/** An event of a native view, as the page receives it. */
data class NativeViewEvent(val eventName: String, val nativeViewId: String, val detail: Map<String, Any?>)

/** A live-player view's params. */
data class LivePlayerParams(val src: String? = null, val autoplay: Boolean = false)

/** A live-pusher view's params. */
data class LivePusherParams(
    val url: String? = null,
    val autopush: Boolean? = null,
    val hide: Boolean? = null,
    /** When it goes on in picture-in-picture: "push" (another page opens over its page), "pop" (its page closes). */
    val pictureInPictureMode: List<String>? = null
) {
    val isPushMode: Boolean
        get() = pictureInPictureMode?.contains("push") == true
    val isPopMode: Boolean
        get() = pictureInPictureMode?.contains("pop") == true
}

/** A camera view's params. */
data class CameraParams(
    val cameraId: String? = null,
    val webviewId: Int = 0,
    val devicePosition: String? = null,
    val flash: String? = null,
    val mode: String? = null,
    val resolutionCompat: String? = null,
    val frameSize: String? = null,
    val hide: Boolean = false
)

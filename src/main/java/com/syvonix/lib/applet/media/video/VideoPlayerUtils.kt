package com.syvonix.lib.applet.media.video

import android.content.pm.ActivityInfo
import com.syvonix.lib.applet.media.video.context.VideoPlayerContext

object VideoPlayerUtils {

    /** The orientation a video plays full screen in when the page names none: landscape for a wide video. */
    fun resolveOrientation(context: VideoPlayerContext): Int =
        if (context.videoWidth > context.videoHeight) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    /** Whether [context]'s picture-in-picture modes include any of [flags]. */
    fun hasPipFlag(context: VideoPlayerContext, flags: Int): Boolean = context.pipFlags and flags != 0
}

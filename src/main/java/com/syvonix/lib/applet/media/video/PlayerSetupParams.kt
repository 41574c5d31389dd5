package com.syvonix.lib.applet.media.video

/** What a player of the service is set up with: the folder its images are cached in. */
data class PlayerSetupParams(val imageCachePath: String)

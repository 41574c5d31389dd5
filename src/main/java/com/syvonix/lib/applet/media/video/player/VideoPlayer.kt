/*
 * Wraps one MediaPlayer in a state machine whose integer states are ordered, so checks like "at
 * least prepared" decide which MediaPlayer calls are allowed. setDataSource resets the player and
 * prepares it asynchronously. The prepared callback then plays if autoplay or an earlier start
 * asked for it. While playing, a runnable on the main looper reports the position every 100 ms and
 * stops itself once the state leaves playing. All listeners are optional and are set from outside.
 */
package com.syvonix.lib.applet.media.video.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface

/**
 * A page's video player: plays its source with Android's MediaPlayer and tells its listeners the
 * state changes, buffering, seeks, errors, infos and the play position (times in ms).
 */
class VideoPlayer(val playerId: String) {

    /**
     * The order matters: duration, currentPosition, start, stop and seekTo compare against
     * STATE_PREPARED, so prepared, playing, paused, stopped and completed all count as loaded.
     */
    companion object {
        const val STATE_IDLE = 0
        const val STATE_PREPARING = 2
        const val STATE_PREPARED = 3
        const val STATE_PLAYING = 4
        const val STATE_PAUSED = 5
        const val STATE_STOPPED = 6
        const val STATE_COMPLETED = 7

        /** How often the play position is told while playing. */
        private const val TIME_UPDATE_INTERVAL = 100L
    }

    fun interface StateListener {
        fun onStateChanged(player: VideoPlayer, state: Int)
    }

    fun interface ErrorListener {
        fun onError(player: VideoPlayer, what: Int, extra: Int, errMsg: String?)
    }

    fun interface InfoListener {
        fun onInfo(player: VideoPlayer, what: Int, extra: Int)
    }

    fun interface SeekListener {
        fun onSeeked(player: VideoPlayer)
    }

    fun interface TimeUpdateListener {
        fun onTimeUpdate(player: VideoPlayer, currentTime: Int, duration: Int)
    }

    fun interface ProgressListener {
        fun onVideoProgress(player: VideoPlayer, buffered: Int)
    }

    var stateListener: StateListener? = null
    var errorListener: ErrorListener? = null
    var infoListener: InfoListener? = null
    var seekListener: SeekListener? = null
    var timeUpdateListener: TimeUpdateListener? = null
    var progressListener: ProgressListener? = null

    var state = STATE_IDLE
        private set

    private val mediaPlayer = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set from autoplay or by a start made before the player is ready, and read by the prepared
     * callback.
     */
    private var startWhenPrepared = false

    /**
     * The loop ends by itself: after pause, for example, the next run sees a state other than
     * playing and does not post again.
     */
    private val timeUpdate = object : Runnable {
        override fun run() {
            if (state != STATE_PLAYING) return
            timeUpdateListener?.onTimeUpdate(this@VideoPlayer, currentPosition, duration)
            handler.postDelayed(this, TIME_UPDATE_INTERVAL)
        }
    }

    val videoWidth: Int
        get() = mediaPlayer.videoWidth

    val videoHeight: Int
        get() = mediaPlayer.videoHeight

    /**
     * Before preparation, or after an error has set the state back to idle, this gives 0 and does
     * not call MediaPlayer.
     */
    val duration: Int
        get() = if (state >= STATE_PREPARED) mediaPlayer.duration else 0

    val currentPosition: Int
        get() = if (state >= STATE_PREPARED) mediaPlayer.currentPosition else 0

    init {
        mediaPlayer.setOnPreparedListener {
            changeState(STATE_PREPARED)
            // A start asked for while preparing, or autoplay, plays now.
            if (startWhenPrepared) start()
        }
        mediaPlayer.setOnCompletionListener {
            changeState(STATE_COMPLETED)
        }
        mediaPlayer.setOnSeekCompleteListener {
            seekListener?.onSeeked(this)
        }
        mediaPlayer.setOnBufferingUpdateListener { _, percent ->
            progressListener?.onVideoProgress(this, percent)
        }
        mediaPlayer.setOnInfoListener { _, what, extra ->
            infoListener?.onInfo(this, what, extra)
            false
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            // MediaPlayer is now in its error state: no position is read until it is loaded again.
            state = STATE_IDLE
            errorListener?.onError(this, what, extra, errorMessage(extra))
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
    }

    /** Loads [uri]; with [autoplay] it plays once prepared. */
    fun setDataSource(context: Context, uri: Uri, autoplay: Boolean = false) {
        // The reset puts MediaPlayer back in its idle state, which setDataSource requires, so the
        // same player can load a new source.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(context, uri)
        startWhenPrepared = autoplay
        mediaPlayer.prepareAsync()
        changeState(STATE_PREPARING)
    }

    fun setSurface(surface: Surface?) {
        mediaPlayer.setSurface(surface)
    }

    fun start() {
        // While idle or preparing, start only records the wish to play. In the idle state the next
        // setDataSource overwrites that wish with its own autoplay value.
        if (state < STATE_PREPARED) {
            startWhenPrepared = true
            return
        }
        // A stopped MediaPlayer must be prepared again before it can start, so the player goes
        // back to preparing and plays once it is ready.
        if (state == STATE_STOPPED) {
            startWhenPrepared = true
            mediaPlayer.prepareAsync()
            changeState(STATE_PREPARING)
            return
        }
        mediaPlayer.start()
        changeState(STATE_PLAYING)
        // Removing the runnable first keeps a single update loop, for example when start is called
        // twice while playing.
        handler.removeCallbacks(timeUpdate)
        handler.post(timeUpdate)
    }

    fun pause() {
        if (state != STATE_PLAYING) return
        mediaPlayer.pause()
        changeState(STATE_PAUSED)
    }

    fun stop() {
        // Completed and paused players can be stopped. Before preparation there is nothing to
        // stop.
        if (state < STATE_PREPARED) return
        mediaPlayer.stop()
        changeState(STATE_STOPPED)
    }

    fun seekTo(position: Int) {
        // A seek made before preparation is dropped, not queued.
        if (state >= STATE_PREPARED) mediaPlayer.seekTo(position)
    }

    fun release() {
        handler.removeCallbacks(timeUpdate)
        mediaPlayer.release()
        // The state is set directly, so the state listener is not told of this change.
        state = STATE_IDLE
    }

    private fun changeState(state: Int) {
        this.state = state
        stateListener?.onStateChanged(this, state)
    }

    /** The page's media error for MediaPlayer's extra code, or null where it tells none. */
    private fun errorMessage(extra: Int): String? = when (extra) {
        MediaPlayer.MEDIA_ERROR_IO, MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "MEDIA_ERR_NETWORK"
        MediaPlayer.MEDIA_ERROR_MALFORMED -> "MEDIA_ERR_DECODE"
        MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "MEDIA_ERR_SRC_NOT_SUPPORTED"
        else -> null
    }
}

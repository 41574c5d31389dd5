/*
 * Binder side of the player service: getPlayer routes each request to a per-app AppPlayerManager,
 * created on first use and kept in a map until that manager releases itself.
 */
package com.syvonix.lib.applet.media.video.server

import android.os.IBinder
import android.util.Log
import com.syvonix.lib.applet.media.video.IPlayerManager

class PlayerBinder(val service: PlayerService) : IPlayerManager.Stub() {
    companion object {
        /**
         * Evaluates to 15000.
         */
        const val AGE_CHANGE_PERIOD = (5 * 3L * 1000)
        private const val TAG = "PlayerBinder"
    }

    private val appPlayerManagerMap = HashMap<String, AppPlayerManager>()

    /**
     * The recipient only logs the death and cleans nothing up.
     */
    private val deathRecipient = IBinder.DeathRecipient {
        Log.e(TAG, "binderDied")
    }

    init {
        linkToDeath(deathRecipient, 0)
    }

    override fun getPlayer(appId: String, pageId: Int, playerId: String) =
        obtainAppPlayerManager(appId).getIPlayer(pageId, playerId)

    fun releaseAppPlayerManager(appId: String) {
        appPlayerManagerMap.remove(appId)
    }

    @Synchronized
    private fun obtainAppPlayerManager(appId: String): AppPlayerManager {
        var apm = appPlayerManagerMap[appId]
        if (apm == null) {
            apm = AppPlayerManager(this, appId)
            appPlayerManagerMap[appId] = apm
        }
        return apm
    }

    @Synchronized
    private fun ageIncrease() {
        // The loop uses a copy because a manager's ageIncrease can call releaseAppPlayerManager,
        // which removes entries from the live map.
        val copy = HashMap(appPlayerManagerMap)
        for (entry in copy) {
            entry.value.ageIncrease()
        }
    }
}

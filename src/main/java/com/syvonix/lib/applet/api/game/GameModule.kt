/*
 * Base for game API modules, giving each one the activity, a lazily fetched GameManager and an
 * isGame check that gates game-only behavior.
 */
package com.syvonix.lib.applet.api.game

import com.syvonix.lib.applet.interfaces.invoke.ApiDispatcher
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.GameManager

abstract class GameModule(activity: FinAppHomeActivity) : ApiDispatcher {

    val gameManager by lazy { GameManager.get(activity) }

    val activity = activity

    fun isGame(): Boolean {
        return activity.getFinAppContext().finAppInfo.isGame
    }

}

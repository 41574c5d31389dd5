/*
 * Keeps a shared list of every live feedback activity, added in onCreate and removed in onDestroy,
 * so finishAll can close the whole feedback flow at once.
 */
package com.syvonix.lib.applet.modules.feedback

import android.os.Bundle
import com.syvonix.lib.applet.modules.base.BaseActivity2

open class BaseFeedBackActivity : BaseActivity2() {

    companion object {

        private val activities = arrayListOf<BaseFeedBackActivity>()

        internal fun getActivities() = activities

        /**
         * Skips activities that are already finishing, so finish is not called twice.
         */
        internal fun finishAll() {
            activities.forEach {
                if (!it.isFinishing) {
                    it.finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getActivities().add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        getActivities().remove(this)
    }
}

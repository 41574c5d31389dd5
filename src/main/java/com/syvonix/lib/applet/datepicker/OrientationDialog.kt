/*
 * Serves as the base for bottom-anchored picker dialogs. onCreate sets the content view from the
 * subclass's getLayoutId and only then calls setupViews, so view lookups in setupViews find
 * inflated views. onStart sizes the window each time it is shown. The status bar is reapplied from
 * the shared config on orientation callbacks and whenever the window gains focus.
 */
package com.syvonix.lib.applet.datepicker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.modules.ext.updateStatusBar
import com.syvonix.lib.applet.widget.OrientationListenLayout

abstract class OrientationDialog(context: Context)
    : Dialog(context, R.style.FinCommonDialogTheme), OrientationListenLayout.OnOrientationChangedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupViews; otherwise a subclass's view references would find no
        // content.
        inflateLayout()
        setupViews()
    }

    abstract fun getLayoutId(): Int

    private fun inflateLayout() {
        setContentView(getLayoutId())
    }

    abstract fun setupViews()

    override fun onStart() {
        super.onStart()
        window?.apply {
            // Full width with content height at the bottom of the screen gives the dialog its
            // bottom-sheet shape.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }

    /**
     * The status bar is redrawn from StatusBarConfigHolder's shared config, so both orientations
     * get the same call.
     */
    override fun onOrientationChanged(orientation: Int) {
        window?.updateStatusBar(
            context,
            com.syvonix.lib.applet.main.StatusBarConfigHolder.getConfig(), null, -1, false
        )
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time focus returns, the status bar is reapplied with the current configuration's
        // orientation.
        if (hasFocus) {
            val configuration = context.resources.configuration
            onOrientationChanged(configuration.orientation)
        }
    }

}

package com.syvonix.lib.applet.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.FinAppHomeActivity

/**
 * The capsule at the top of an applet's pages: what the applet is using now (location, recording)
 * and the close button.
 */
class CapsuleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** What is in use, by the version of the API that reported it. */
    private val using = LinkedHashMap<Int, UsingType>()

    private val usingView = TextView(context).apply { visibility = View.GONE }

    private val closeButton = TextView(context).apply {
        setText(R.string.fin_applet_capsule_close)
        setOnClickListener { (context as? FinAppHomeActivity)?.getAppHost()?.handleCloseButton() }
    }

    init {
        orientation = HORIZONTAL
        addView(usingView)
        addView(closeButton)
    }

    val isVisible: Boolean get() = visibility == View.VISIBLE

    /** Shows or hides the capsule; [onDone] runs once it has. */
    fun setVisible(visible: Boolean, onDone: Runnable?) {
        visibility = if (visible) View.VISIBLE else View.GONE
        onDone?.run()
    }

    fun notifyUsing(versionMajor: Int, type: UsingType) {
        using[versionMajor] = type
        showUsing()
    }

    /** Ends what [versionMajor] reported as in use, at once or after a short while. */
    fun cancelUsing(versionMajor: Int, cancelImmediately: Boolean) {
        val cancel = Runnable {
            using.remove(versionMajor)
            showUsing()
        }
        if (cancelImmediately) cancel.run() else postDelayed(cancel, CANCEL_DELAY)
    }

    private fun showUsing() {
        val type = using.values.lastOrNull()
        usingView.visibility = if (type == null) View.GONE else View.VISIBLE
        if (type != null) usingView.setText(
            if (type == UsingType.LOCATION) R.string.fin_applet_using_location else R.string.fin_applet_using_record)
    }

    private companion object {
        const val CANCEL_DELAY = 3000L
    }
}

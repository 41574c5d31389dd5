/*
 * Measures the soft keyboard with two invisible one-pixel-wide popups over the activity's decor
 * view: the keyboard resizes one, and the other keeps full height. show() displays the resizable
 * window and listens to its layout. Each layout change re-shows the full-height ruler and adds a
 * one-shot listener. Once the ruler has laid out, that listener compares both windows' bottoms and
 * hands the difference to dispatchOrientation with the current configuration orientation.
 * dismiss() hides both windows and removes the layout listener.
 */
package com.syvonix.lib.applet.utils.orientation

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.syvonix.lib.applet.modules.ext.justAs

class PopupOrientationProvider(activity: Activity)
    : BaseOrientationProvider(activity) {

    private var provider: PopupProvider? = null

    /**
     * When provider supplies no window, this builds one that ignores the input method, so the
     * keyboard does not resize it. It also cannot take touch or focus, so it stays out of the way
     * of the activity's own input.
     */
    private val rulerPopWin = provider?.createRulerPopWin(activity) ?: PopupWindow(activity).apply {
        contentView = View(activity)
        setBackgroundDrawable(null)
        width = 1
        height = ViewGroup.LayoutParams.MATCH_PARENT
        inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        isTouchable = false
        isOutsideTouchable = false
        isFocusable = false
    }

    /**
     * The fallback combines ADJUST_RESIZE with INPUT_METHOD_NEEDED, so its bottom moves up to the
     * top of the keyboard.
     */
    private val inputPopWin = provider?.createInputPopWin(activity) ?: PopupWindow(activity).apply {
        contentView = View(activity)
        setBackgroundDrawable(null)
        width = 1
        height = ViewGroup.LayoutParams.MATCH_PARENT
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        isTouchable = false
        isOutsideTouchable = false
        isFocusable = false
    }

    private val layoutListener = RulerLayoutListener(this, activity)

    /**
     * Resolves the Activity from the ruler's content view context through justAs and returns its
     * window's decor view.
     */
    private val decorView: View
        get() {
            val context = rulerPopWin.contentView.context
            val window = context.justAs<Activity>().window
            return window.decorView
        }

    fun show() {
        inputPopWin.showAtLocation(decorView, Gravity.BOTTOM or Gravity.START, 0, 0)
        inputPopWin.contentView.addOnLayoutChangeListener(layoutListener)
    }

    fun hide() {
        dismiss()
    }

    fun dismiss() {
        if (rulerPopWin.isShowing) {
            rulerPopWin.dismiss()
        }
        inputPopWin.dismiss()
        inputPopWin.contentView.removeOnLayoutChangeListener(layoutListener)
    }

    class RulerLayoutListener(
            private val owner: PopupOrientationProvider,
            private val activity: Activity
    ) : View.OnLayoutChangeListener {

        private val inputRect = Rect()
        private val rulerRect = Rect()

        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v ?: return

            // Any ruler shown on an earlier pass is dismissed before the checks below, so it stays
            // hidden if the activity is finishing or destroyed, or the decor view is detached.
            if (owner.rulerPopWin.isShowing) {
                owner.rulerPopWin.dismiss()
            }


            if (activity.isFinishing
                    || activity.isDestroyed
                    || !owner.decorView.isAttachedToWindow) {
                return
            }

            owner.rulerPopWin.showAtLocation(owner.decorView, Gravity.BOTTOM or Gravity.START, 0, 0)

            owner.rulerPopWin.contentView.addOnLayoutChangeListener(ReattachLayoutListener(this))
        }

        class ReattachLayoutListener(
                private val ruler: RulerLayoutListener
        ) : View.OnLayoutChangeListener {

            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v ?: return

                // Removes itself at once, so each ReattachLayoutListener measures exactly one
                // layout of the ruler.
                ruler.owner.rulerPopWin.contentView.removeOnLayoutChangeListener(this)

                // inputRect receives the ruler window's visible rect, and rulerRect receives the
                // input window's.
                ruler.owner.rulerPopWin.contentView.getGlobalVisibleRect(ruler.inputRect)
                ruler.owner.inputPopWin.contentView.getGlobalVisibleRect(ruler.rulerRect)

                // The resized input window ends above the full-height ruler window by the soft keyboard's height
                val rotation = ruler.inputRect.bottom - ruler.rulerRect.bottom
                // Example: a ruler bottom of 2400 and an input bottom of 1600 give 800, reported
                // with isKeyboardShown true. Equal bottoms give 0 and false.
                ruler.owner.dispatchOrientation(rotation,
                        ruler.activity.resources.configuration.orientation, rotation > 0)

                ruler.owner.provider?.onLayoutChanged(v, ruler.rulerRect.bottom, ruler.inputRect.bottom)
            }

        }

    }

    class PopupProvider {

        fun onLayoutChanged(view: View, rulerBottom: Int, inputBottom: Int) {
            TODO()
        }

        fun createRulerPopWin(activity: Activity): PopupWindow {
            TODO()
        }

        fun createInputPopWin(activity: Activity): PopupWindow {
            TODO()
        }

    }

    companion object
}

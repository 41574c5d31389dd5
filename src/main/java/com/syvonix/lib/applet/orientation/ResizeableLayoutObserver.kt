package com.syvonix.lib.applet.orientation

import android.content.res.Configuration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.PageStack
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.ext.screenHeight
import com.syvonix.lib.applet.modules.ext.screenWidth

/**
 * Pads the content so pages keep a 16:9 (or 9:16) shape on screens whose long-to-short ratio is
 * below ratioThreshold.
 */
open class ResizeableLayoutObserver(activity: BaseActivity) : OrientationObserver(activity) {

    // 策略门槛值
    private val ratioThreshold = 1.5F

    // 期望的宽高比例，即 宽/高
    private val targetRatio = 16F / 9

    /**
     * "landscape" and "auto" have their own branches in updatePadding, and any other value takes
     * the portrait branch. Setting the mode does not reapply padding.
     */
    private var orientationMode = "auto"

    fun setOrientationMode(mode: String) {
        orientationMode = mode
    }

     override fun register() {
         super.register()

         if (isFloatMode2()) {
             return
         }
         val content = getActivity().findViewById<ViewGroup>(android.R.id.content)
         content.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fin_color_adaptive_resizeable_bg_auto))
     }

    private var locked = false
        set(value) {
            // Every assignment reapplies padding: lock() clears it and unlock() recomputes it.
            field = value
            updatePadding()
        }

    fun lock() {
        locked = true
    }

    fun unlock() {
        locked = false
    }

    /**
     *  功能：根据小程序容器的推荐方向和实际屏幕长宽比计算合理的页面尺寸，让页面显得合理。
     */
    fun updatePadding() {
        val changePadding: (Int, Int, Int, Int) -> Unit = { left, top, right, bottom ->
            val view = if (getActivity() is FinAppHomeActivity) {
                (getActivity() as FinAppHomeActivity).getAppHost().getContentView()
            } else {
                getActivity().findViewById(android.R.id.content) as ViewGroup
            }
            if (view.paddingLeft != left || view.paddingRight != left ||
                    view.paddingTop != top || view.paddingBottom != top) {
                view.setPadding(left, top, right, bottom)
            }
        }
        if (locked) {
            changePadding(0, 0, 0, 0)
            return
        }
        val width = getActivity().screenWidth
        val height = getActivity().screenHeight

        // 这个比例 1是竖屏，2是横屏
        val appRatio = if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            width / height.toFloat()
        } else {
            height / width.toFloat()
        }
        // Example, portrait 1600x2000: 2000 / targetRatio = 1125, so (1600 - 1125) / 2 = 237 px on
        // each side. The appRatio of 1.25 is below 1.5, so this padding is used.
        val paddingHorizontal = ((width - height / targetRatio) / 2).toInt()
        val paddingVerticalLandscape = ((height - width / targetRatio) / 2).toInt()
        // FinAppHomeActivity uses this observer's own mode, while other activities follow
        // PageStack.orientationMode.
        val nextMode = if (getActivity() is FinAppHomeActivity) {
            orientationMode
        } else {
            PageStack.orientationMode
        }
        if (nextMode == "landscape") {
            val paddingVertical = if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE && appRatio >= ratioThreshold) {
                0
            } else {
                paddingVerticalLandscape
            }
            changePadding(0, paddingVertical, 0, paddingVertical)
        } else if (nextMode == "auto") {
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                val paddingVertical = if (appRatio >= ratioThreshold) {
                    0
                } else {
                    paddingVerticalLandscape
                }
                changePadding(0, paddingVertical, 0, paddingVertical)
            } else {
                // For example, a 1080x1920 portrait screen gives an appRatio of 1.78, so no
                // padding is applied.
                if (appRatio >= ratioThreshold) {
                    changePadding(0, 0, 0, 0)
                } else {
                    changePadding(paddingHorizontal, 0, paddingHorizontal, 0)
                }
            }
        } else {
            val paddingHorizontalPortrait = if (getOrientation() == Configuration.ORIENTATION_PORTRAIT && appRatio >= ratioThreshold) {
                0
            } else {
                paddingHorizontal
            }
            changePadding(paddingHorizontalPortrait, 0, paddingHorizontalPortrait, 0)
        }
    }

    override fun onCreate() {
        onOrientationChanged(getOrientation())
    }

    override fun onOrientationChanged(orientation: Int) {
        if (isFloatMode2()) {
            return
        }
        val content = getActivity().findViewById<ViewGroup>(android.R.id.content)
        // Deferred to the next global layout. The listener removes itself first, so each change
        // runs updatePadding once.
        content.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                content.viewTreeObserver.removeOnGlobalLayoutListener(this)
                updatePadding()
            }
        })
    }

    override fun onSizeChanged(width: Int, height: Int) {
        if (isFloatMode2()) {
            return
        }
        val content = getActivity().findViewById<ViewGroup>(android.R.id.content)
        content.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                content.viewTreeObserver.removeOnGlobalLayoutListener(this)
                updatePadding()
            }
        })
    }
}

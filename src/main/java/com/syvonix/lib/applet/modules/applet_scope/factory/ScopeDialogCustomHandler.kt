/*
 * Base class an app can subclass to customise a scope's authorization dialog; each default hook
 * leaves the standard dialog unchanged. getInstance loads the subclass by reflection from a class
 * name. Module code sets allowInvoker and denyInvoker, and a custom view calls allow or deny to
 * forward the user's choice. Those two calls do nothing until the matching invoker has been set.
 */
package com.syvonix.lib.applet.modules.applet_scope.factory

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.log.FLog

/**
 *
 * # 该类用于对scope进行自定义授权弹窗
 *
 * 具体实现如下:
 *
 * 1. 定制app可自定义一个类实现该类,并通过反射加载
 *
 * 2. 对于某一个scope的授权弹窗,可分为两个部分
 *    (1) 标题与描述
 *    (2) 授权选项(及按钮等其他自定义部分)
 *
 * 3. [isHideTitleAndDescription] 返回true, 可隐藏标题和描述
 *    [isHideLocationScopeOption] 返回true, 可隐藏授权选项
 *    [onCustomView] 可添加自定义view
 *    [isHideButton] 是否隐藏按钮
 *
 */
open class ScopeDialogCustomHandler {

    companion object {

        private const val TAG = "ScopeDialogCustomHandler"

        @JvmStatic
        fun getInstance(className: String?): ScopeDialogCustomHandler? {
            var customHandler: ScopeDialogCustomHandler? = null
            try {
                // A null or empty name returns null without logging anything.
                if (!className.isNullOrEmpty()) {
                    // newInstance needs an accessible no-argument constructor. A missing class, a
                    // throwing constructor or a class that is not a subclass lands in the catch
                    // and yields null.
                    customHandler = Class.forName(className).newInstance() as ScopeDialogCustomHandler
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FLog.e(TAG, "class $className error")
            }
            return customHandler
        }
    }

    /**
     * Internal, so only code in this module can assign these. The status is passed through as
     * given, and is null when allow() is called with no argument.
     */
    internal lateinit var allowInvoker: (AppletScopeBean.Status?) -> Unit
    internal lateinit var denyInvoker: () -> Unit

    /**
     * 触发用户选中拒绝后的回调
     */
    fun deny() {
        if (::denyInvoker.isInitialized) {
            denyInvoker.invoke()
        }
    }

    /**
     * 触发用户选中允许后的回调
     */
    @JvmOverloads
    fun allow(status: AppletScopeBean.Status? = null) {
        if (::allowInvoker.isInitialized) {
            allowInvoker.invoke(status)
        }
    }

    /**
     * 是否隐藏标题和描述
     */
    open fun isHideTitleAndDescription(context: Context, finAppInfo: FinAppInfo, scope: AppletScopeBean): Boolean {
        return false
    }

    /**
     * 是否隐藏允许和拒绝选项
     */
    open fun isHideLocationScopeOption(context: Context, finAppInfo: FinAppInfo, scope: AppletScopeBean): Boolean {
        return false
    }

    /**
     * 添加自定义控件 View
     */
    open fun onCustomView(context: Context, finAppInfo: FinAppInfo, scope: AppletScopeBean): View? {
        return null
    }

    /**
     * 是否隐藏按钮
     */
    open fun isHideButton(context: Context, finAppInfo: FinAppInfo, scope: AppletScopeBean): Boolean {
        return false
    }

}

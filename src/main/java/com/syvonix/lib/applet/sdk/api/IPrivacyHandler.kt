package com.syvonix.lib.applet.sdk.api

import android.content.Context
import com.syvonix.lib.applet.client.FinAppInfo

/**
 * 获取小程序隐私条款及更新的回调接口
 */
interface IPrivacyHandler {

    interface GetPrivacyInfoCallback {
        fun onSuccess(privacyInfo: PrivacyInfo)
    }

    class PrivacyInfo @JvmOverloads constructor(
            var docName : String? = null,
            var docUrl : String? = null)

    /**
     * 小程序获取隐私条款
     *
     * @param context 上下文
     * @param appInfo 获取到的小程序信息
     * @param callback 隐私信息
     */
    fun getPrivacyInfo(context: Context, appInfo: FinAppInfo, callback: GetPrivacyInfoCallback)

    /**
     * 点击协议或者其他链接
     *
     * @param context 上下文
     * @param appInfo 获取到的小程序
     * @param docName "<颜色>《标题》</颜色>"格式
     * @param docUrl 资源链接地址
     * @return true 表示在宿主中处理，false 表示在sdk中继续处理
     */
    fun onDocLinkClicked(context: Context, appInfo: FinAppInfo, docName: String, docUrl: String): Boolean

    companion object {
        fun getInstance(className: String?): IPrivacyHandler? {
            if (!className.isNullOrBlank()) {
                return try {
                    // A null or blank name returns null without loading. Any Exception, including
                    // a failed cast, is printed and yields null.
                    Class.forName(className).newInstance() as IPrivacyHandler
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            return null
        }
    }
}

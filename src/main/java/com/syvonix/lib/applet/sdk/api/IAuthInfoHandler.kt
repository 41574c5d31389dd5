package com.syvonix.lib.applet.sdk.api

import android.content.Context
import com.syvonix.lib.applet.client.FinAppInfo

/**
 * 获取小程序授权信息的回调接口
 */
interface IAuthInfoHandler {

    interface IAuthInfoCallback {
        fun authInfoCallback(authInfo: AuthInfo)
    }

    class AuthInfo @JvmOverloads constructor(
            var title: String? = null,
            var copyWriting: String? = null,
            var docName : String? = null,
            var docUrl : String? = null)

    /**
     * 获取授权信息请求接口
     *
     * @param context 上下文
     * @param scope 接口的scope
     * @param appInfo 获取到的小程序信息
     * @param callback 编辑好的权限信息
     */
    fun customizeAuthInfo(context: Context, scope: String, appInfo: FinAppInfo, callback: IAuthInfoCallback)

    /**
     * 点击协议或者其他链接
     *
     * @param context 上下文
     * @param appInfo 获取到的小程序
     * @param docName "<颜色>《标题》</颜色>"格式
     * @param docUrl 资源链接地址
     * 
     * @return true 表示在宿主中处理，false 表示在sdk中继续处理
     */
    fun onDocLinkClicked(context: Context, appInfo: FinAppInfo, docName: String, docUrl: String): Boolean

    companion object {
        fun getInstance(className: String?): IAuthInfoHandler? {
            if (!className.isNullOrBlank()) {
                return try {
                    // A null or blank name skips loading. Needs a public no-arg constructor, and
                    // any Exception, including a failed cast, is printed and yields null.
                    Class.forName(className).newInstance() as IAuthInfoHandler
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            return null
        }
    }
}

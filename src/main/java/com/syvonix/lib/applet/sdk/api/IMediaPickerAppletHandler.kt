package com.syvonix.lib.applet.sdk.api

import android.content.Context
import callbacks.CancelCallback
import callbacks.ConfirmCallback

/**
 * When hasImageEngineDelegate returns false, chooseMedia and hasPermission are not meant to be
 * called. Each chooseMedia call must end by invoking one of its callbacks.
 */
interface IMediaPickerAppletHandler {

    /**
     * The method should be override to custom choose media.<br/>
     *
     * @param context the context
     * @param maxCount max count of media for choose
     * @param onResult the callback with result, your must ensure to callback it
     * @param onCancel the callback when cancel, your must ensure to callback it
     */
    fun chooseMedia(context: Context,
                    appId: String,
                    maxCount: Int,
                    isShowOriginalCheckBox: Boolean,
                    mediaType: List<String>,
                    onResult: (Array<String>, Boolean) -> Unit,
                    onCancel: CancelCallback,
                    onPermissionDenied: ConfirmCallback)

    /**
     * 判断需要业务方校验的权限有没有授权<br/>
     * 如果设置 [hasImageEngineDelegate]返回false, 该方法不会被调用
     *
     * @param context the context
     * @param mediaType 需要选择的类型，图片或者视频
     */
    fun hasPermission(context: Context, mediaType: List<String>): Boolean

    /**
     * 该方法将决定 [chooseMedia] 和 [hasPermission]是否被调用
     */
    fun hasImageEngineDelegate(): Boolean
}

/*
 * Builds explicit intents for the applet library's screens and usually starts them, with the
 * applet id always stored under EXTRA_APP_ID. Most launchers pass key/value pairs to createIntent,
 * while the media, camera, image-edit, notice and scope-setting builders fill extras directly.
 * Objects such as FinAppInfo, AppletScopeManagerConfig and TemplateInfo are turned into JSON
 * strings with getGSon before being put in the intent. The finAppInfo property reads FinAppInfo
 * JSON back on the receiving side. Two launchers start for a result with a caller-given request
 * code, and the type-info launchers add FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity.
 */
package com.syvonix.lib.applet.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.externallib.easyphotos.easyphotos.ui.EasyCameraActivity
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.about.AboutAppletActivity
import com.syvonix.lib.applet.modules.applet_scope.config.AppletScopeManagerConfig
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletNoticeManageActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeLocationSettingActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeManageActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeSettingActivity
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.ext.addFlagsIf
import com.syvonix.lib.applet.modules.ext.createIntent
import com.syvonix.lib.applet.modules.feedback.FeedBackAppletActivity
import com.syvonix.lib.applet.modules.feedback.FeedBackCombineHintActivity
import com.syvonix.lib.applet.modules.feedback.FeedBackSubmitActivity
import com.syvonix.lib.applet.modules.feedback.FeedBackSubmitSuccessActivity
import com.syvonix.lib.applet.modules.feedback.FeedBackTypeListActivity
import com.syvonix.lib.applet.modules.mediaviewer.ImageEditeActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData
import com.syvonix.lib.applet.modules.store.FinAppletTypeInfoActivity
import com.syvonix.lib.applet.modules.webview.WebViewActivity
import com.syvonix.lib.applet.rest.model.TemplateInfo

/**
 * Shared extra key that every builder below uses for the applet id, so all of these screens read
 * the id the same way.
 */
@Keep
const val EXTRA_APP_ID = "EXTRA_APP_ID"
/**
 * Returns null when the intent carries no applet id extra.
 */
@get:Keep
val Intent.appId: String? get() = getStringExtra(EXTRA_APP_ID)
val Intent.appTitle: String? get() = getStringExtra("EXTRA_APP_TITLE")
/**
 * Parses the JSON string written by the first startFinAppletTypeInfoActivity overload; a parse
 * failure is printed and turned into null rather than thrown.
 */
val Intent.finAppInfo: FinAppInfo?
    get() {
        // Returns null at once when the extra is missing, so Gson never parses a null string.
        val json = getStringExtra("EXTRA_FIN_APP_INFO") ?: return null
        return try {
            getGSon().fromJson(json, FinAppInfo::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

/**
 * Returns the intent without starting it, so callers can start it themselves;
 * startAppletScopeSettingActivity passes false for both flags.
 */
fun buildAppletScopeSettingIntent(
    context: Context,
    appId: String,
    title: String?,
    withSubscription: Boolean,
    fromOpenSetting: Boolean
): Intent = Intent(context, AppletScopeSettingActivity::class.java).apply {
    putExtra(EXTRA_APP_ID, appId)
    // A null title is stored as a null extra, so appTitle reads back null on the receiving side.
    putExtra("EXTRA_APP_TITLE", title)
    putExtra("EXTRA_WITH_SUBSCRIPTION", withSubscription)
    putExtra("EXTRA_FROM_OPEN_SETTING", fromOpenSetting)
}

/**
 * Only the applet id is sent; the target screen must read it from EXTRA_APP_ID.
 */
internal fun Context.startAppletScopeLocationSettingActivity(appId: String) {
    startActivity(
        createIntent(this, AppletScopeLocationSettingActivity::class.java, arrayOf(
            EXTRA_APP_ID to appId
        ))
    )
}

internal fun Context.startFeedBackAppletActivity(appId: String) {
    startActivity(
        createIntent(this, FeedBackAppletActivity::class.java, arrayOf(
            EXTRA_APP_ID to appId
        ))
    )
}

internal fun Context.startAboutAppletActivity(appId: String) {
    startActivity(
        createIntent(this, AboutAppletActivity::class.java, arrayOf(
            EXTRA_APP_ID to appId
        ))
    )
}

/**
 * QUESTION_TYPE is the same key used by the submit and submit-success launchers, so the type can
 * be passed along from screen to screen.
 */
internal fun Context.startFeedBackTypeListActivity(appId: String, type: String) {
    startActivity(
        createIntent(this, FeedBackTypeListActivity::class.java, arrayOf(
            EXTRA_APP_ID to appId,
            "QUESTION_TYPE" to type
        ))
    )
}

internal fun Context.startFeedBackSubmitSuccessActivity(appId: String, type: String) {
    startActivity(
        createIntent(this, FeedBackSubmitSuccessActivity::class.java, arrayOf(
            EXTRA_APP_ID to appId,
            "QUESTION_TYPE" to type
        ))
    )
}

/**
 * With a config, it is sent as JSON under "config"; without one, the intent carries no extras, so
 * the screen must cope with the key being absent.
 */
fun Context.startAppletScopeManageActivity(config: AppletScopeManagerConfig? = null) {
    if (config != null) {
        startActivity(
            createIntent(this, AppletScopeManageActivity::class.java, arrayOf(
                "config" to getGSon().toJson(config)
            ))
        )
    } else {
        // The explicit type argument is needed because an empty arrayOf call cannot infer its
        // element type.
        startActivity(
            createIntent(this, AppletScopeManageActivity::class.java, arrayOf<Pair<String, Any?>>())
        )
    }
}

/**
 * Because subType defaults to an empty string, QUESTION_SUB_TYPE_KEY is always present, possibly
 * empty.
 */
internal fun Context.startFeedBackSubmitActivity(
    appId: String,
    type: String,
    subType: String = ""
) {
    startActivity(
        createIntent(this, FeedBackSubmitActivity::class.java, arrayOf(
            EXTRA_APP_ID to appId,
            "QUESTION_TYPE" to type,
            "QUESTION_SUB_TYPE_KEY" to subType
        ))
    )
}

internal fun Context.startFeedBackCombineHintActivity(appId: String) {
    startActivity(
        createIntent(this, FeedBackCombineHintActivity::class.java, arrayOf(
            EXTRA_APP_ID to appId
        ))
    )
}

fun Context.startAppletScopeSettingActivity(appId: String, title: String?) {
    startActivity(buildAppletScopeSettingIntent(this, appId, title, false, false))
}

/**
 * Nullable title, data and disableTbsFromRequest are handed to createIntent as they are; type and
 * pageType fall back to "default".
 */
internal fun Context.startWebViewActivity(
    appId: String,
    disableTbsFromRequest: Boolean?,
    url: String,
    title: String? = null,
    type: String = "default",
    data: String? = null,
    pageType: String = "default"
) {
    startActivity(
        createIntent(this, WebViewActivity::class.java, arrayOf(
            EXTRA_APP_ID to appId,
            "url" to url,
            "title" to title,
            "type" to type,
            "data" to data,
            "disableTbsFromRequest" to disableTbsFromRequest,
            "pageType" to pageType
        ))
    )
}

/**
 * @param mediaData 资源文件list
 * @param index mediaData指定index
 */
fun Activity.startMediaViewerActivity(
    appId: String,
    mediaData: ArrayList<MediaViewerData>?,
    index: Int,
    mediaFileCacheDir: String,
    mainView: View? = null
) {
    val intent = Intent(this, MediaViewerActivity::class.java)
    intent.putExtra(EXTRA_APP_ID, appId)
    // mediaData may be null; index refers to a position within it.
    intent.putParcelableArrayListExtra("mediaData", mediaData)
    intent.putExtra("index", index)
    intent.putExtra("mediaFileCacheDir", mediaFileCacheDir)
    // When a source view is given, it starts with a shared-element transition named by the
    // fin_applet_share_element string; otherwise it starts plainly.
    if (mainView != null) {
        val sharedElementName = getString(R.string.fin_applet_share_element)
        ActivityCompat.startActivity(
            this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                mainView,
                sharedElementName
            ).toBundle()
        )
    } else {
        startActivity(intent)
    }
}

/**
 * Despite its name, this only builds and returns the intent; the caller must start it.
 */
fun startEasyCameraActivity(context: Context, appId: String): Intent =
    Intent(context, EasyCameraActivity::class.java).apply {
        putExtra(EXTRA_APP_ID, appId)
    }

fun Activity.startImageEditeActivityForResult(
    requestCode: Int,
    appId: String,
    filePath: String,
    cacheDir: String,
    editeMode: String,
    cropScale: String
) {
    // The edited result comes back to this activity's onActivityResult under requestCode.
    val intent = Intent(this, ImageEditeActivity::class.java)
    intent.putExtra(EXTRA_APP_ID, appId)
    intent.putExtra("filePath", filePath)
    intent.putExtra("imgFileCacheDir", cacheDir)
    intent.putExtra("imgEditeMode", editeMode)
    intent.putExtra("imgCropScale", cropScale)
    startActivityForResult(intent, requestCode)
}

fun Activity.startNoticeManagerActivityForResult(
    requestCode: Int,
    appId: String,
    template: TemplateInfo
) {
    // The template is sent as a JSON string under EXTRA_TEMPLATE_JSON rather than as an object.
    val templateJson = getGSon().toJson(template)
    Intent(this, AppletNoticeManageActivity::class.java)
        .putExtra(EXTRA_APP_ID, appId)
        .putExtra("EXTRA_TEMPLATE_JSON", templateJson).also {
            startActivityForResult(it, requestCode)
        }
}

/**
 * The lambda's this is the receiver Context: started from an Application context the flag is
 * added, from an Activity it is not, because starting an activity from a non-Activity context
 * needs a new task.
 */
fun Context.startFinAppletTypeInfoActivity(
    appId: String,
    finAppInfo: FinAppInfo,
    isSingleTask: Boolean,
    isSingleProcess: Boolean,
    enableMultiSameApplet: Boolean
) {
    startActivity(
        addFlagsIf(
            createIntent(this, FinAppletTypeInfoActivity::class.java, arrayOf(
                EXTRA_APP_ID to appId,
                "EXTRA_FIN_APP_INFO" to getGSon().toJson(finAppInfo),
                "isSingleTask" to isSingleTask,
                "isSingleProcess" to isSingleProcess,
                "enableMultiSameApplet" to enableMultiSameApplet
            )),
            Intent.FLAG_ACTIVITY_NEW_TASK
        ) { this !is Activity }
    )
}

/**
 * Sends the error instead of app info, so finAppInfo on this intent reads null since
 * EXTRA_FIN_APP_INFO is never set.
 */
fun Context.startFinAppletTypeInfoActivity(
    appId: String,
    error: Error
) {
    startActivity(
        addFlagsIf(
            createIntent(this, FinAppletTypeInfoActivity::class.java, arrayOf(
                EXTRA_APP_ID to appId,
                "error" to error
            )),
            Intent.FLAG_ACTIVITY_NEW_TASK
        ) { this !is Activity }
    )
}

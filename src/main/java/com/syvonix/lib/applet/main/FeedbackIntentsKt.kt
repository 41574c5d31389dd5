package com.syvonix.lib.applet.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.syvonix.lib.applet.modules.feedback.FeedBackCombineHintActivity
import com.syvonix.lib.applet.modules.feedback.FeedBackSubmitActivity
import com.syvonix.lib.applet.modules.feedback.FeedBackSubmitSuccessActivity
import com.syvonix.lib.applet.modules.feedback.FeedBackTypeListActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData

// The starts of the feedback flow's screens, in the forms its screens call them (IntentsKt's
// extension forms wait for that file's other screens).

/** The applet id an SDK screen was started for ("EXTRA_APP_ID"). */
fun Intent.getAppId(): String? = getStringExtra("EXTRA_APP_ID")

private fun feedbackIntent(context: Context, cls: Class<*>, appId: String, type: String? = null) =
    Intent(context, cls).putExtra("EXTRA_APP_ID", appId).apply { if (type != null) putExtra("QUESTION_TYPE", type) }

internal fun startFeedBackTypeListActivity(context: Context, appId: String, type: String) =
    context.startActivity(feedbackIntent(context, FeedBackTypeListActivity::class.java, appId, type))

internal fun startFeedBackSubmitActivity(context: Context, appId: String, type: String, subType: String = "") =
    context.startActivity(feedbackIntent(context, FeedBackSubmitActivity::class.java, appId, type).putExtra("QUESTION_SUB_TYPE_KEY", subType))

internal fun Context.startCombineHintActivity(appId: String) =
    startActivity(feedbackIntent(this, FeedBackCombineHintActivity::class.java, appId))

internal fun Context.startFeedbackResultActivity(appId: String, type: String) =
    startActivity(feedbackIntent(this, FeedBackSubmitSuccessActivity::class.java, appId, type))

internal fun Activity.startMediaViewer(appId: String, mediaData: ArrayList<MediaViewerData>, index: Int, mediaFileCacheDir: String) =
    startActivity(Intent(this, MediaViewerActivity::class.java).putExtra("EXTRA_APP_ID", appId)
        .putParcelableArrayListExtra("mediaData", mediaData).putExtra("index", index).putExtra("mediaFileCacheDir", mediaFileCacheDir))

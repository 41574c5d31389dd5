/*
 * Screen where the user switches the message channels of one notification template on or off. It
 * parses the template from the intent's JSON and records each channel's starting status. The
 * adapter's check callback then writes status 1 or 2 straight into the template's channels. On
 * finish, the activity returns the updated template as JSON with RESULT_OK only when some
 * channel's status differs from its start, and RESULT_CANCELED otherwise.
 */
package com.syvonix.lib.applet.modules.applet_scope.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.appId
import com.syvonix.lib.applet.modules.applet_scope.adapter.AppletNoticeAuthRVAdapter
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletNoticeAuthTypeCheckCallback
import com.syvonix.lib.applet.modules.base.BaseActivity2
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import com.syvonix.lib.applet.rest.model.TemplateChannelAuthInfo
import com.syvonix.lib.applet.rest.model.TemplateInfo
import kotlinx.android.synthetic.main.fin_applet_activity_applet_notice_manage.*

class AppletNoticeManageActivity : BaseActivity2() {

    private val appId by lazy { intent.appId.nullToEmpty() }
    // Parsed lazily on first use. Its channels are changed in place and serialized back under the
    // same extra key in finish.
    private val template by lazy { getGSon().fromJson(intent.getStringExtra("EXTRA_TEMPLATE_JSON"), TemplateInfo::class.java) }
    // Keyed by channelCode, so when two channels share a code, the later channel's starting status
    // is the one kept.
    private val initialChannelStatus = mutableMapOf<String, Int>()
    private lateinit var noticeAuthTypies: List<TemplateChannelAuthInfo>
    private lateinit var noticeAdapter: AppletNoticeAuthRVAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fin_applet_activity_applet_notice_manage)
        initView()
    }

    private fun initView() {
        // Left and right insets pad the root, the top inset pads the navigation bar and the bottom
        // inset pads the list, keeping content clear of the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(navigationBar) { v, insets ->
            root.setPadding(insets.systemWindowInsetLeft, root.paddingTop, insets.systemWindowInsetRight, root.paddingBottom)
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            rv.setPadding(rv.paddingLeft, rv.paddingTop, rv.paddingRight, insets.systemWindowInsetBottom)
            insets
        }

        navigationBar.setTitle(getString(R.string.fat_message_notification_manager))
        val title = template.title.nullToEmpty()
        tvHint.text = getString(R.string.fat_message_x_authorization, title)
        // An item starts checked only when its status equals 1; any other value shows as
        // unchecked.
        noticeAuthTypies = template.channels.map {
            initialChannelStatus[it.channelCode] = it.channelStatus
            TemplateChannelAuthInfo(
                template.messageTemplateId,
                it.channelName,
                it.channelCode,
                it.channelStatus == 1,
                it.updateTime
            )
        }
        noticeAdapter = AppletNoticeAuthRVAdapter(appId, noticeAuthTypies, object : AppletNoticeAuthTypeCheckCallback {
            override fun onCheckChanged(bean: TemplateChannelAuthInfo) {
                // A channel that starts at 0, is turned on and then off ends at 2, which finish
                // counts as a change.
                val status = if (bean.isChecked) 1 else 2
                template.channels.filter { it.channelCode == bean.channelCode }
                    .forEach { it.channelStatus = status }
            }
        })
        rv.adapter = noticeAdapter
    }

    override fun finish() {
        // A channel that starts at 1, is turned off and then on again is back at 1, so it produces
        // no result.
        if (template.channels.any { initialChannelStatus[it.channelCode] != it.channelStatus }) {
            template.updateAuthResult()
            val intent = Intent()
            intent.putExtra("EXTRA_TEMPLATE_JSON", getGSon().toJson(template))
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        // setResult has to run before super.finish for the result to reach the caller.
        super.finish()
    }
}

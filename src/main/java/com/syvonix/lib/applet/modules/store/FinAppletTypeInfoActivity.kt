package com.syvonix.lib.applet.modules.store

import android.os.Bundle
import android.widget.TextView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.base.BaseActivity2

/**
 * Tells what type an applet is, or the error that kept it from opening (EXTRA_APP_ID, "error"): a launch shows its error's
 * title and message here. ThemeModeUtil and OrientationUtil give it the configured night mode and orientation.
 */
class FinAppletTypeInfoActivity : BaseActivity2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fin_applet_activity_applet_type_info)
        val error = intent.getSerializableExtra("error") as? Error
        findViewById<TextView>(R.id.tv_error_title).text = error?.title
        findViewById<TextView>(R.id.tv_error_message).text = error?.message
    }
}

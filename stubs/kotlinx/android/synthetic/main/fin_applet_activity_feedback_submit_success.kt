// Stands in for Kotlin Android Extensions' synthetic views of layout fin_applet_activity_feedback_submit_success.
package kotlinx.android.synthetic.main.fin_applet_activity_feedback_submit_success

import android.app.Activity
import com.syvonix.lib.applet.R

/**
 * Each read looks the view up again, unlike the plugin's synthetics, which cache views per
 * activity.
 */
val Activity.root: android.view.View get() = findViewById(R.id.root)
val Activity.navigationBar: com.syvonix.lib.applet.page.view.NavigationBar get() = findViewById(R.id.navigationBar)
val Activity.tv_submit_success_title: android.widget.TextView get() = findViewById(R.id.tv_submit_success_title)
val Activity.tv_submit_success_desc: android.widget.TextView get() = findViewById(R.id.tv_submit_success_desc)

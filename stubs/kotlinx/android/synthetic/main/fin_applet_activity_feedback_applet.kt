// Stands in for Kotlin Android Extensions' synthetic views of layout fin_applet_activity_feedback_applet.
package kotlinx.android.synthetic.main.fin_applet_activity_feedback_applet

import android.app.Activity
import com.syvonix.lib.applet.R

/**
 * Each read calls findViewById again, while the Kotlin Android Extensions synthetics cache the
 * view per activity.
 */
val Activity.root: android.view.View get() = findViewById(R.id.root)
val Activity.navigationBar: com.syvonix.lib.applet.page.view.NavigationBar get() = findViewById(R.id.navigationBar)
val Activity.scrollView: android.view.View get() = findViewById(R.id.scrollView)
val Activity.ll_function_error: android.view.View get() = findViewById(R.id.ll_function_error)
val Activity.ll_suggestion: android.view.View get() = findViewById(R.id.ll_suggestion)
val Activity.ll_report: android.view.View get() = findViewById(R.id.ll_report)

// Stands in for Kotlin Android Extensions' synthetic views of layout fin_applet_activity_feedback_combine_hint.
package kotlinx.android.synthetic.main.fin_applet_activity_feedback_combine_hint

import android.app.Activity
import com.syvonix.lib.applet.R

val Activity.root: android.view.View get() = findViewById(R.id.root)
val Activity.navigationBar: com.syvonix.lib.applet.page.view.NavigationBar get() = findViewById(R.id.navigationBar)

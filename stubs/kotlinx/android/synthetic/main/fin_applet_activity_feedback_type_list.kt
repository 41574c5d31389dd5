// Stands in for Kotlin Android Extensions' synthetic views of layout fin_applet_activity_feedback_type_list.
package kotlinx.android.synthetic.main.fin_applet_activity_feedback_type_list

import android.app.Activity
import com.syvonix.lib.applet.R

val Activity.root: android.view.View get() = findViewById(R.id.root)
val Activity.navigationBar: com.syvonix.lib.applet.page.view.NavigationBar get() = findViewById(R.id.navigationBar)
val Activity.rv_question_types: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_question_types)

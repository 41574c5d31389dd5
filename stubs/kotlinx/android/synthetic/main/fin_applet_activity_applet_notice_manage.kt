// Stands in for Kotlin Android Extensions' synthetic views of layout fin_applet_activity_applet_notice_manage.
package kotlinx.android.synthetic.main.fin_applet_activity_applet_notice_manage

import android.app.Activity
import com.syvonix.lib.applet.R

val Activity.root: android.view.View get() = findViewById(R.id.root)
val Activity.navigationBar: com.syvonix.lib.applet.page.view.NavigationBar get() = findViewById(R.id.navigationBar)
val Activity.tvHint: android.widget.TextView get() = findViewById(R.id.tvHint)
val Activity.rv: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv)

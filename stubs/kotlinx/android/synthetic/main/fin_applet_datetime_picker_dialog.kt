// Stands in for Kotlin Android Extensions' synthetic views of layout fin_applet_datetime_picker_dialog.
package kotlinx.android.synthetic.main.fin_applet_datetime_picker_dialog

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.externallib.picker.LinkagePickerView
import com.syvonix.lib.applet.widget.OrientationListenLayout

val Dialog.root: OrientationListenLayout get() = findViewById(R.id.root)
val Dialog.lpv: LinkagePickerView get() = findViewById(R.id.lpv)
val Dialog.llTitle: View get() = findViewById(R.id.llTitle)
val Dialog.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Dialog.btnCancel: View get() = findViewById(R.id.btnCancel)
val Dialog.btnConfirm: View get() = findViewById(R.id.btnConfirm)

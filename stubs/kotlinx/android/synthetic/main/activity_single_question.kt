// Stands in for Kotlin Android Extensions' synthetic views of layout activity_single_question.
package kotlinx.android.synthetic.main.activity_single_question

import android.app.Activity
import android.view.View
import com.norlaria.nanamarket.R

val Activity.backBtn: View get() = findViewById(R.id.backBtn)
val Activity.whatsapp: View get() = findViewById(R.id.whatsapp)
val Activity.contact: View get() = findViewById(R.id.contact)

package l

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/** One animated piece (a line, word or letter) of a text layer. */
class B_2(context: Context) : AppCompatTextView(context)

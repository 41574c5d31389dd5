package widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/** A sheet's header text. */
class HeaderTextView(context: Context) : AppCompatTextView(context)

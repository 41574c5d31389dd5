package widget

import android.content.Context
import androidx.appcompat.widget.AppCompatButton

/** The product's name on a bar that can be tapped. */
class ProductNameView(context: Context) : AppCompatButton(context)

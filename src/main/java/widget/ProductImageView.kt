package widget

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/** A product's image or icon in a sheet. */
class ProductImageView(context: Context) : AppCompatImageView(context)

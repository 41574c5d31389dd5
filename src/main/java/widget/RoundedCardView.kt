package widget

import android.content.Context
import androidx.cardview.widget.CardView

/** A card that clips its content to its rounded corners. */
class RoundedCardView(context: Context) : CardView(context) {
    init {
        preventCornerOverlap = false
        useCompatPadding = false
    }
}

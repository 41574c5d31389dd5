package presentation

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import utils.AppStateUtils

/** The rows of a category page's offers: the section header, then the offers. */
enum class OffersItemType { Header, Body }

/** Space between the cards of a horizontal list, on the side the list runs to. */
class SpacingItemDecoration(private val isRtl: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = AppStateUtils.dpToPx(8)
        if (isRtl) outRect.left = spacing else outRect.right = spacing
    }
}

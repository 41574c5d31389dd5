package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import extensions.dpToPx

/** Spaces the pages of a multi-banner slider apart, on the side they follow in reading order. */
class HomeMultiSpanBannerDecoration(private val isRtl: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) return
        if (isRtl) outRect.right = dpToPx(8) else outRect.left = dpToPx(8)
    }
}

/*
 * Adds a fixed bottom gap to every item of a RecyclerView, with no gap on the other sides.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves spacingDp below each row of a list. */
class SpacingItemDecoration(context: Context, spacingDp: Int) : RecyclerView.ItemDecoration() {
    /**
     * Converted from dp to pixels once, and toInt truncates: for example, 5 dp at density 2.75
     * gives 13.75, so 13 px.
     */
    private val spacing = (spacingDp * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = spacing
    }
}

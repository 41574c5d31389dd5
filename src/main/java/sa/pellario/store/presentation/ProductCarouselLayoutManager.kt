/*
 * Lays out products in one horizontal row and sizes every child whenever its params are checked:
 * width is the list width divided by 2.3 (1080 px gives 469), height fills the parent.
 */
package sa.pellario.store.presentation

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ProductCarouselLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
        lp.width = (width/2.3).toInt()
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        return true
    }
}

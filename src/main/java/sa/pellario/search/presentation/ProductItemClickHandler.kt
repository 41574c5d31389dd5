/*
 * Forwards a product tap and its optional Statistic to the fragment's onProductItemClick; a null
 * statistic is passed through as it is.
 */
package sa.pellario.search.presentation

import com.norlaria.nanamarket.constructor.Statistic
import sa.pellario.search.domain.entity.ItemSearchModel

internal class ProductItemClickHandler(private val fragment: SearchFragment) : (ItemSearchModel, Statistic?) -> Unit {
    override fun invoke(item: ItemSearchModel, statistic: Statistic?) {
        fragment.onProductItemClick(item, statistic)
    }
}

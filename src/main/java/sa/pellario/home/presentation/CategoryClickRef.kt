/*
 * Function object that forwards an integer and a list of store categories to
 * HomeFragment.pushCategory, with the captured fragment passed first.
 */
package sa.pellario.home.presentation

import sa.pellario.store.domain.entity.StoreCategoryEntity

class CategoryClickRef(private val receiver: HomeFragment) : (Int, List<StoreCategoryEntity>) -> Unit {

  fun invokeCategoryClick(i: Int, p1: List<StoreCategoryEntity>) {
    HomeFragment.pushCategory(receiver, i, p1)
  }

  override fun invoke(i: Int, p1: List<StoreCategoryEntity>) {
    invokeCategoryClick(i, p1)
  }
}

/*
 * Function object that forwards each active-order click to HomeFragment.pushActiveOrder, together
 * with the fragment captured at construction.
 */
package sa.pellario.home.presentation

import sa.pellario.home.domain.entities.ActiveOrderEntity

class ActiveOrderClickRef(private val receiver: HomeFragment) : (ActiveOrderEntity) -> Unit {

  fun invokeActiveOrderClick(p0: ActiveOrderEntity) {
    HomeFragment.pushActiveOrder(receiver, p0)
  }

  override fun invoke(p0: ActiveOrderEntity) {
    invokeActiveOrderClick(p0)
  }
}

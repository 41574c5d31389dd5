/*
 * Function object that forwards each store item click to HomeFragment.pushStore, together with the
 * fragment captured at construction.
 */
package sa.pellario.home.presentation

import sa.pellario.home.domain.entities.StoreComponentEntity

class StoreItemClickRef(private val receiver: HomeFragment) : (StoreComponentEntity) -> Unit {

  fun invokeStoreItemClick(p0: StoreComponentEntity) {
    HomeFragment.pushStore(receiver, p0)
  }

  override fun invoke(p0: StoreComponentEntity) {
    invokeStoreItemClick(p0)
  }
}

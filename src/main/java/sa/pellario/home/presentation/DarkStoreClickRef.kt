/*
 * Function object that forwards each dark-store component click to HomeFragment.pushDarkStore,
 * together with the fragment captured at construction.
 */
package sa.pellario.home.presentation

import sa.pellario.home.domain.entities.DarkStoreComponent

class DarkStoreClickRef(private val receiver: HomeFragment) : (DarkStoreComponent) -> Unit {

  fun invokeDarkStoreClick(p0: DarkStoreComponent) {
    HomeFragment.pushDarkStore(receiver, p0)
  }

  override fun invoke(p0: DarkStoreComponent) {
    invokeDarkStoreClick(p0)
  }
}

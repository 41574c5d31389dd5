/*
 * Function object that forwards each business-sector click to HomeFragment.pushBusinessSector,
 * together with the fragment captured at construction.
 */
package sa.pellario.home.presentation

import sa.pellario.home.domain.entities.BusinessSectorEntity

class BusinessSectorClickRef(private val receiver: HomeFragment) : (BusinessSectorEntity) -> Unit {

  fun invokeBusinessSectorClick(p0: BusinessSectorEntity) {
    HomeFragment.pushBusinessSector(receiver, p0)
  }

  override fun invoke(p0: BusinessSectorEntity) {
    invokeBusinessSectorClick(p0)
  }
}

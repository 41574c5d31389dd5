/*
 * No-argument function object that starts the activity built by MainActivity.DEFAULT_LAUNCHER for
 * the "loyaltyPoints" key, launched from the captured fragment.
 */
package sa.pellario.home.presentation

import nana.client.presentation.MainActivity

class LoyaltyPointsNavigation(private val fragment: HomeFragment) : () -> Unit {

  fun openLoyaltyPoints() {
    val activity = fragment.requireActivity()
    fragment.startActivity(
      MainActivity.DEFAULT_LAUNCHER.createIntent(
        activity,
        "loyaltyPoints"
      )
    )
  }

  override fun invoke() {
    openLoyaltyPoints()
  }
}

package ew

import com.norlaria.nanamarket.AppController
import javax.inject.Inject

/** Whether the user has delivered orders still to rate; kept in the preferences. */
class SetUnRatedOrdersUseCase @Inject constructor() {
    fun execute(hasUnRatedOrders: Boolean) {
        AppController.preferences.edit().putBoolean(KEY, hasUnRatedOrders).apply()
    }

    companion object {
        const val KEY = "HAS_UNRATED_ORDERS"
    }
}

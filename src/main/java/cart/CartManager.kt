package cart

import events.AddItemEvent
import org.greenrobot.eventbus.EventBus

/** The carts are read from StoreDatabase as they stand; reload has the product screens redraw their counts. */
object CartManager {
    fun reload() = EventBus.getDefault().post(AddItemEvent(isCartCleared = true))
}

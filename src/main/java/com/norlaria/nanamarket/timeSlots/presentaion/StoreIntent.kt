/*
 * Sealed ViewIntent root that declares no subclasses in its body.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import mvi.ViewIntent

sealed class StoreIntent : ViewIntent {

}

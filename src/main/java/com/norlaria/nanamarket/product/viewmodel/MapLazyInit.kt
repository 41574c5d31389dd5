/*
 * Returns a new MutableLiveEvent of string-to-int maps on each call, usable as a lazy initializer.
 */
package com.norlaria.nanamarket.product.viewmodel

import livedata.MutableLiveEvent

internal object MapLazyInit :
    () -> MutableLiveEvent<Map<String, Int>>
{
    override fun `invoke`(): MutableLiveEvent<Map<String, Int>> = MutableLiveEvent()
}

/*
 * Returns a new MutableLiveEvent of strings on each call, usable as a lazy initializer.
 */
package com.norlaria.nanamarket.product.viewmodel

import livedata.MutableLiveEvent

internal object StringLazyInit : () -> MutableLiveEvent<String> {

    override fun `invoke`(): MutableLiveEvent<String> = MutableLiveEvent()
}

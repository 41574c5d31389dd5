/*
 * Returns a new DisposableBag on each call, usable as a lazy initializer.
 */
package com.norlaria.nanamarket.product.viewmodel

import fh.DisposableBag

internal object LazyInit : () -> DisposableBag {

    override fun `invoke`(): DisposableBag = DisposableBag()
}

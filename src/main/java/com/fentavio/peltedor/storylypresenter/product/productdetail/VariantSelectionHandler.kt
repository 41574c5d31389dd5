/*
 * Returns a handler that first selects the variant on the view, then reports the view's current
 * product.
 */
package com.fentavio.peltedor.storylypresenter.product.productdetail

import com.fentavio.peltedor.data.managers.product.STRProductVariant

@Suppress("FunctionName")
internal fun VariantSelectionHandler(
    view: ProductDetailView
): (STRProductVariant) -> Unit = v@{
    val item = it
    view.selectVariant(item)
    view.onProductSelected(view.product)
    return@v
}

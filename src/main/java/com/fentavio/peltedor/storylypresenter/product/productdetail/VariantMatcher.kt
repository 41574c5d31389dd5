/*
 * Returns a predicate that treats two variants as equal when their names match, whatever their
 * other fields hold.
 */
package com.fentavio.peltedor.storylypresenter.product.productdetail

import com.fentavio.peltedor.data.managers.product.STRProductVariant

@Suppress("FunctionName")
internal fun VariantMatcher(variant: STRProductVariant): (STRProductVariant) -> Boolean = v@{
    val productVariantItem = it
    return@v productVariantItem.name == variant.name
}

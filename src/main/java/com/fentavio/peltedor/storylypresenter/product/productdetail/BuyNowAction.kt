/*
 * Builds the buy-now click handler. It locks variant selection, passes the product and chosen
 * quantity to onBuyNowClick with success and failure callbacks, and hides any error that is
 * showing.
 */
package com.fentavio.peltedor.storylypresenter.product.productdetail

import android.view.View
import com.fentavio.peltedor.data.managers.product.STRCart
import com.fentavio.peltedor.data.managers.product.STRCartEventResult

@Suppress("FunctionName")
internal fun BuyNowAction(
    view: ProductDetailView,
    button: BuyNowButton
): () -> Unit = {
    view.variantSelector.setSelectionState(false)

    val addCartSuccess: (STRCart) -> Unit = {
        button.post {
            // Both callbacks post their updates to the button's UI thread, then unlock selection
            // and reset the button.
            view.variantSelector.setSelectionState(true)
            view.buyNowButton.setState(ButtonState.Default)
            view.updateCartState(CartFlowState.WithSuccess)
        }
    }
    val addCartFailure: (STRCartEventResult) -> Unit = {
        button.post {
            view.variantSelector.setSelectionState(true)
            view.failureIndicator.trigger(33)
            view.buyNowButton.setState(ButtonState.Default)
            view.errorText.text = it.message
            // The container is only shown through runWithTransition when hidden, so repeated
            // failures just replace the text.
            if (view.errorContainer.visibility != View.VISIBLE) {
                view.runWithTransition {
                    view.errorContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    view.product?.let {
        view.onBuyNowClick.invoke(it, view.buyNowButton.quantity, addCartSuccess, addCartFailure)
    }
    if (view.errorContainer.visibility == View.VISIBLE) {
        view.runWithTransition {
            view.errorContainer.visibility = View.GONE
        }
    }
}

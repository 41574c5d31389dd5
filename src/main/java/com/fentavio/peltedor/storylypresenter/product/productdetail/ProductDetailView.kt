package com.fentavio.peltedor.storylypresenter.product.productdetail

import android.content.Context
import android.transition.TransitionManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.fentavio.peltedor.R
import com.fentavio.peltedor.config.PeltedorConfig
import com.fentavio.peltedor.data.managers.product.STRCart
import com.fentavio.peltedor.data.managers.product.STRCartEventResult
import com.fentavio.peltedor.data.managers.product.STRProductItem
import com.fentavio.peltedor.data.managers.product.STRProductVariant
import com.fentavio.peltedor.storylypresenter.cart.sheet.CartSheet
import localization.LocalizationManager

internal enum class ButtonState { Default, Loading }

internal enum class CartFlowState { None, WithSuccess }

/**
 * A story product's sheet: its variants to pick from (each product of the group is one combination),
 * and buy now, which asks the app to add the chosen one to the cart; a success shows the cart sheet.
 */
internal class ProductDetailView(
    context: Context,
    private val config: PeltedorConfig,
    private val products: List<STRProductItem>,
    val onBuyNowClick: (STRProductItem, Int, (STRCart) -> Unit, (STRCartEventResult) -> Unit) -> Unit,
    val onProductSelected: (STRProductItem?) -> Unit,
    private val localizationManager: LocalizationManager = LocalizationManager(context)
) : LinearLayout(context) {

    var product: STRProductItem? = products.firstOrNull()
        private set

    val variantSelector = VariantSelector(context, products.flatMap { it.variants }.distinctBy { it.name }) { VariantSelectionHandler(this)(it) }
    val buyNowButton = BuyNowButton(context)
    val failureIndicator = FailureIndicator(buyNowButton)
    val errorText = TextView(context)
    val errorContainer: View = LinearLayout(context).apply { addView(errorText); visibility = View.GONE }

    /** The cart sheet shown after the last successful add. */
    var cartSheet: CartSheet? = null
        private set

    init {
        orientation = VERTICAL
        addView(variantSelector)
        addView(errorContainer)
        addView(buyNowButton)
        buyNowButton.setOnClickListener {
            buyNowButton.setState(ButtonState.Loading)
            BuyNowAction(this, buyNowButton)()
        }
    }

    /** The product whose variants hold the chosen one becomes the one to buy. */
    fun selectVariant(variant: STRProductVariant) {
        product = products.firstOrNull { it.variants.any(VariantMatcher(variant)) } ?: product
        variantSelector.select(variant)
    }

    fun updateCartState(state: CartFlowState) {
        if (state != CartFlowState.WithSuccess) return
        cartSheet = CartSheet(context, config, product?.title, { cartSheet = null }, localizationManager).also { it.show() }
    }

    fun runWithTransition(change: () -> Unit) {
        TransitionManager.beginDelayedTransition(this)
        change()
    }

    /** A button for each variant; the chosen one is not enabled to press again. */
    class VariantSelector(context: Context, variants: List<STRProductVariant>, onPick: (STRProductVariant) -> Unit) : LinearLayout(context) {
        private val buttons = variants.associateWith { variant ->
            Button(context).apply { text = variant.name; setOnClickListener { onPick(variant) } }
        }
        private var chosen: STRProductVariant? = null
        private var enabled = true

        init {
            buttons.values.forEach(::addView)
        }

        fun select(variant: STRProductVariant) {
            chosen = buttons.keys.firstOrNull(VariantMatcher(variant))
            setSelectionState(enabled)
        }

        fun setSelectionState(enabled: Boolean) {
            this.enabled = enabled
            buttons.forEach { (variant, button) -> button.isEnabled = enabled && variant != chosen }
        }
    }

    /** Shakes its view for the given milliseconds to tell the user an add failed. */
    class FailureIndicator(private val view: View) {
        fun trigger(durationMs: Int) {
            view.animate().translationX(view.width * 0.05f).setDuration(durationMs.toLong()).withEndAction {
                view.animate().translationX(0f).setDuration(durationMs.toLong()).start()
            }.start()
        }
    }
}

/** Buy now with the quantity to add; disabled while the app answers. */
internal class BuyNowButton(context: Context) : AppCompatButton(context) {
    var quantity = 1

    init {
        setState(ButtonState.Default)
    }

    fun setState(state: ButtonState) {
        isEnabled = state == ButtonState.Default
        text = context.getString(if (state == ButtonState.Default) R.string.buy_now else R.string.adding_to_cart)
    }
}

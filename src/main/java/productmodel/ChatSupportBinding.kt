/*
 * Wraps one product for data binding. The getters read the product and the cart each time they are
 * called, and every setter or click that changes something calls notifyChange or
 * notifyPropertyChanged so that bound views read them again. Quantity changes are not stored here;
 * they go to the callbacks, which own the cart.
 */
package productmodel

import android.view.View
import androidx.databinding.BaseObservable
import catalog.TypedItem
import com.norlaria.nanamarket.BR
import com.norlaria.nanamarket.order.Order
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import models.PromotionFilter

/**
 * A product as its screens bind it: price and offer, images, its quantity in the store's cart and
 * the quantity controls, which go to [callbacks] (a weighed product steps by its increasing unit).
 */
class ChatSupportBinding(
    val product: Product,
    val order: Order?,
    val filter: PromotionFilter?,
    val isDetails: Boolean,
    val suggestion: String?,
    val store: Store,
    val isGallery: Boolean,
    val callbacks: ProductCallbacks,
    val productActionCallbacks: ProductActionCallbacks
) : BaseObservable() {

    var selectedBundle: TypedItem? = null
        private set

    val images: ArrayList<String>
        get() = product.related_images ?: arrayListOf()

    val mainImage: String
        get() = product.main_image.orEmpty()

    fun isOffer(): Boolean = product.offer_price >= 0 && product.offer_price < product.price

    fun hasPromotion(): Boolean = product.promotion != null

    /**
     * The format uses the device's default locale, so the decimal sign can differ from the product
     * list's English format.
     */
    val priceText: String
        get() = "%.2f %s".format(if (isOffer()) product.offer_price.toDouble() else product.price, store.currency.orEmpty())

    val quantityInCart: Float
        get() = product.getProductQuantityInCart(store.active_list_id)

    fun setSelectedBundle(bundle: TypedItem) {
        selectedBundle = bundle
        notifyChange()
    }

    fun setFavourite(favourite: Int) {
        product.favorite = favourite
        notifyChange()
    }

    fun onPlusClicked(view: View) {
        val inCart = quantityInCart
        // A product not in the cart starts at the minimum order quantity: with minimum 1 and unit
        // 0.5 a tap goes from 0 to 1, the next from 1 to 1.5.
        callbacks.onQuantityChanged(product, if (inCart == 0f) product.min_order_quantity else inCart + product.increasing_unit)
        notifyPropertyChanged(BR.quantityListener)
    }

    fun onMinusClicked(view: View) {
        val left = quantityInCart - product.increasing_unit
        // Falling below the minimum drops to zero: at 1.5 with unit 0.5 and minimum 1, one tap
        // gives 1 and the next gives 0.
        callbacks.onQuantityChanged(product, if (left < product.min_order_quantity) 0f else left)
        notifyPropertyChanged(BR.quantityListener)
    }

    fun onFavouriteClicked(view: View) = callbacks.onFavouriteClicked(product)
}

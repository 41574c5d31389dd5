/*
 * Shows custom products through a data-bound row, a Coil-loaded photo, and an upload spinner
 * driven by each product's isUploadImage. A tap on the photo button posts the holder and its
 * position over EventBus. The photo flow then returns through setUploading, which turns that row's
 * spinner on or off, and through updateProduct, which stores the uploaded URL, stops the spinner
 * and writes the product into StoreCart.
 */
package com.norlaria.nanamarket.store.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cart.StoreCart
import coil.load
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.CustomProduct
import events.CustomProductImageEvent
import org.greenrobot.eventbus.EventBus
import r8.ItemCustomProductBinding

/** A row's custom product, as its layout binds it. */
class CustomProductItem(val customProduct: CustomProduct)

/** The custom products in the lite store's cart, each with its photo; a row's photo button asks for one (CustomProductImageEvent). */
class CustomProductAdapter(private val context: Context) : RecyclerView.Adapter<CustomProductAdapter.ViewHolder>() {
    private val items = ArrayList<CustomProduct>()

    class ViewHolder(val customProductHolder: ItemCustomProductBinding) : RecyclerView.ViewHolder(customProductHolder.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemCustomProductBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = items[position]
        holder.customProductHolder.customProductItem = CustomProductItem(product)
        // Applies the binding at once, so a recycled row does not show the previous item's values.
        holder.customProductHolder.executePendingBindings()
        // An empty URL is passed as null, so no empty address is requested and the default
        // drawable shows.
        holder.customProductHolder.productImage.load(product.imageUrl?.takeIf { it.isNotEmpty() }) {
            placeholder(R.drawable.itemdef)
            error(R.drawable.itemdef)
        }
        holder.customProductHolder.uploadProgress.visibility = if (product.isUploadImage) View.VISIBLE else View.GONE
        holder.customProductHolder.addPhoto.setOnClickListener {
            EventBus.getDefault().post(CustomProductImageEvent(holder, holder.bindingAdapterPosition))
        }
    }

    fun updateItems(products: List<CustomProduct>) {
        items.clear()
        items.addAll(products)
        notifyDataSetChanged()
    }

    fun setUploading(event: CustomProductImageEvent, show: Boolean) {
        // A position no longer in the list leaves every flag alone, though that row is still
        // notified.
        items.getOrNull(event.position)?.isUploadImage = show
        notifyItemChanged(event.position)
    }

    /** The uploaded photo goes on the product and on its cart row; the row's upload is over. */
    fun updateProduct(url: String, customProduct: CustomProduct, position: Int) {
        customProduct.imageUrl = url
        customProduct.isUploadImage = false
        // The quantity is at least 1, so a product not yet in the cart (0) is added once, while a
        // quantity of 3 stays 3.
        val quantity = StoreCart.quantity(customProduct.storeId, customProduct.customProductId).coerceAtLeast(1)
        // A minimal Product is built from the custom product, marked custom 1 and carrying the new
        // photo as img.
        StoreCart.setQuantity(customProduct.storeId, Product().apply {
            pro_id = customProduct.customProductId
            title = customProduct.name
            img = url
            custom = 1
        }, quantity)
        notifyItemChanged(position)
    }
}

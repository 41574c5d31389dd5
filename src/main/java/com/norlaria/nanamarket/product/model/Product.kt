/*
 * Models one catalog product: Gson fills the annotated properties from JSON, and the Parcel
 * constructor plus writeToParcel copy most of those fields between Android components in one fixed
 * order. Getters build display text for prices, discounts and cart quantity from the raw fields
 * and the nested promotion. discountSmallValue and offerPricePromotion both recompute the shared
 * hasPromotion flag each time they are read. Three methods look up this product's row in the
 * LISTITEMS table through AppController.sqliteDatabase, using a list id and pro_id. Two of these
 * lookups also store addedToCartDate, and one stores itemID.
 */
package com.norlaria.nanamarket.product.model

import android.os.Parcel
import android.os.Parcelable
import catalog.Promotion
import catalog.TypedItem
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket_v2.enities.BannerItem
import com.norlaria.nanamarket_v2.enities.BaseItem
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import formatting.NumberFormatter
import logging.Logger
import java.util.ArrayList
import java.util.Calendar

class Product() : BaseItem(), TypedItem, Parcelable {


    override fun getType(): Int {
        return PRODUCT
    }

    /**
     * The class has a no-argument constructor, so Gson starts from these initial values and
     * overwrites only keys present in the JSON; defaults such as increasing_unit 1.0,
     * min_order_quantity 1.0 and available 1 remain when a key is missing.
     */
    @SerializedName("store_id")
    var store_id = ""

    @SerializedName("grid_image")
    var grid_image: String? = ""

    @SerializedName("offer_end_date")
    var offer_end_date: Long? = 0

    @SerializedName("default_cartoon_product")
    var default_cartoon_product: String? = ""

    @SerializedName("title")
    var title: String? = ""

    @SerializedName("size")
    var size: Double = 0.0

    @SerializedName("size_unit")
    var size_unit: String? = ""

    @SerializedName("parent_product")
    var parent_product: String? = ""

    @SerializedName("details")
    var details: String? = ""

    @SerializedName("shortname")
    var shortname: String? = ""

    @SerializedName("max_order_quantity")
    var max_order_quantity: Float = 0.toFloat()

    @SerializedName("price")
    var price: Double = 0.toDouble()

    @SerializedName("status")
    var status: String? = ""

    @SerializedName("increasing_unit")
    var increasing_unit = 1.0f

    @SerializedName("quantity")
    var quantity: Float = 0.toFloat()

    @SerializedName("promotion_quantity")
    var promotion_quantity: Float = 0.toFloat()

    @SerializedName("min_order_quantity")
    var min_order_quantity = 1.0f

    /**
     * Filled from the first JSON key present among pro_id, id and product_id. Every LISTITEMS
     * query below binds this value as product_id.
     */
    @SerializedName(value = "pro_id", alternate = ["id", "product_id"])
    var pro_id: String = ""

    @SerializedName("offer_percentage")
    var offer_percentage: Int = 0

    @SerializedName("item_unit")
    var item_unit: String? = ""

    @SerializedName("brand")
    var brand: String? = ""

    @SerializedName("directions")
    var directions: String? = ""

    @SerializedName("main_image")
    var main_image: String? = ""

    @SerializedName("offer_price")
    var offer_price = -1.0f

    @SerializedName("is_measured")
    var measured: Int = 0

    @SerializedName("offer_start_date")
    var offer_start_date: Long? = 0L

    @SerializedName("category_id")
    var category_id: String? = ""

    /**
     * Has no SerializedName, so Gson matches it by its own name. It is carried through the Parcel
     * as a byte.
     */
    var opened_qauntity_layout: Boolean = false

    @SerializedName("replacement_option")
    var replacementOption: String = "Do not Replace"

    @SerializedName("show_percentage")
    var show_percentage: Int = 0

    @SerializedName("min_discount_percentage")
    var min_discount_percentage: Float = 0.0f

    @SerializedName("default_quantity")
    var default_quantity: Float = 0f

    @SerializedName("is_favorite")
    var favorite: Int = 0

    @SerializedName("flavor")
    var flavor: String? = null

    /**
     * Accepts either Is_custom or is_custom from JSON.
     */
    @SerializedName(value = "Is_custom", alternate = ["is_custom"])
    var custom: Int = 0

    @SerializedName("has_offers")
    var has_offers: Int = 0

    @SerializedName("item_id")
    var item_id: String? = ""

    @SerializedName("mixpanel_product_category")
    var mixpanel_product_category: String? = ""

    @SerializedName("mixpanel_product_category_id")
    var mixpanel_product_category_id: String? = ""

    @SerializedName("replacment_product_id")
    var replacment_product_id: String? = ""

    @SerializedName("replacement_product_quantity")
    var replacement_product_quantity: Double = 0.0

    @SerializedName("item_quantity")
    var item_quantity: Double = 0.0

    @SerializedName("is_available")
    var available: Int = 1

    @SerializedName("has_replacement_option")
    var has_replacement_option: Int = 0
    @SerializedName("mixpanel_product_name")
    var mixpanel_product_name: String? = ""

    @SerializedName("item_unit_id")
    var item_unit_id: String? = null

    /**
     * Has no SerializedName; it is parceled and, being non-null, is restored through toString().
     */
    var proItemId = ""

    var has_variations_products: Boolean = false

    var has_alternatives_products: Boolean = false

    var has_related_products: Boolean = false

    @SerializedName("auto_add")
    var autoAdd: Boolean = false

    @SerializedName("max_quantity")
    var maxQuantity: Double = 0.0

    @SerializedName("notes")
    var notes: String? = null

    @SerializedName("related_main_images")
    var related_main_images: ArrayList<String>? = null

    @SerializedName("related_images")
    var related_images: ArrayList<String>? = null

    @SerializedName("cartoon_text")
    var cartoon_text: String = ""

    @SerializedName("auto_promotion_add")
    var auto_promotion_add: Boolean = false

    @SerializedName("show_price")
    var show_price: Boolean = false

    @SerializedName("show_offer_price")
    var show_offer_price: Boolean = false

    @SerializedName("show_product_price")
    var show_product_price: Boolean = false

    @SerializedName("is_cartoon_product")
    var cartoon_product: Int = 0


    /**
     * Gson skips this field only when the Gson instance is built to honour Expose. It is parceled
     * like the other fields.
     */
    @Expose(serialize = false, deserialize = false)
    var storeID: String = ""

    @SerializedName("comparre_enddate_with_creationdate")
    var comparre_enddate_with_creationdate: Int = 0

    @SerializedName("promotion_auto_add_quantity")
    var promotion_auto_add_quantity: Float = 0f

    /**
     * Compiles to a Java transient field, which Gson skips by default. getProductAddCart and
     * getProductQuantityInCart set it. It is not parceled, so a copy rebuilt from a Parcel holds
     * 0.
     */
    @Transient
    var addedToCartDate: Long = 0

    /**
     * Drives currentProductOffer, discountSmallValue and offerPricePromotion. writeToParcel does
     * not write it, so a parceled copy loses it and those getters fall back to the plain fields.
     */
    @SerializedName("promotion")
    var promotion: Promotion? = null

    /**
     * Not annotated and not written to the Parcel.
     */
    var offersBannerList: ArrayList<BannerItem>? = null

    /**
     * Prefers the promotion's price offer. A missing promotion, price offer or price, or a price
     * of -1, falls back to price. For example, promotion price 4.5 gives 4.5, and promotion price
     * -1 with price 6.0 gives 6.0.
     */
    val currentProductOffer: Float
        get() {
            var newPrice: Number? = promotion?.priceOffer?.price
            if (newPrice == null || newPrice.toFloat() == -1f)
                newPrice = price.toFloat()

            return newPrice.toFloat()
        }

    /**
     * Not written to the Parcel, so a parceled copy always has ReplacementSource.DEFAULT.
     */
    @SerializedName("replacement_source")
    var replacementSource = ReplacementSource.DEFAULT

    /**
     * Overwritten as a side effect whenever discountSmallValue or offerPricePromotion is read.
     * Until then it holds its default or the value restored from a Parcel.
     */
    var hasPromotion: Boolean = false

    @SerializedName("score")
    var score: Double? = null

    @SerializedName("show_item_unit")
    var show_item_unit: Int = 0

    /**
     * Filled from JSON img or image. It is separate from the image getter below, which reads
     * grid_image.
     */
    @SerializedName(value = "img", alternate = ["image"])
    var img: String? = null

    /**
     * Returns grid_image, or "" when grid_image is null, so callers never get null.
     */
    val image: String
        get() {
            var image = ""
            if (grid_image != null)
                image = grid_image!!
            return image
        }

    // Promotion badge text when an applicable promotion exists, otherwise the discount percentage
    val discountSmallValue: String?
        get() {
            var discount: String? = ""
            // A promotion counts only when it exists, has no limitation, and has both a condition
            // and a discount. The result is stored in the shared hasPromotion flag.
            hasPromotion = promotion != null &&
                    promotion!!.limitation == null &&
                    promotion!!.condition != null &&
                    promotion!!.discount != null
            if (hasPromotion) {
                if (promotion!!.condition != null && promotion!!.discount != null) {
                    // The badge text may be null, in which case the getter returns null instead of
                    // "".
                    discount = promotion!!.discount!!.badge!!.text
                }
            } else {
                // Without a promotion, a percentage is shown only when show_percentage is 1 and
                // offer_percentage exceeds min_discount_percentage. For example, 20 against 15 is
                // formatted, while 10 against 15 leaves "".
                if (show_percentage == 1) {
                    val offer = offer_percentage.toFloat()
                    if (offer > min_discount_percentage) {
                        discount = NumberFormatter.formatPercentage(offer_percentage)
                    }
                }
            }
            return discount
        }

    /**
     * Lists only a subset of fields, so two products with the same text may still differ in other
     * fields.
     */
    override fun toString(): String {
        return "Product{" +
                "store_id='" + store_id + '\''.toString() +
                ", grid_image='" + grid_image + '\''.toString() +
                ", img='" + img + '\''.toString() +
                ", title='" + title + '\''.toString() +
                ", size='" + size + '\''.toString() +
                ", parent_product='" + parent_product + '\''.toString() +
                ", price=" + price +
                ", increasing_unit=" + increasing_unit +
                ", pro_id='" + pro_id + '\''.toString() +
                '}'.toString()
    }


    /**
     * Writes fields in exactly the order the Parcel constructor reads them. Adding, removing or
     * reordering a write without the matching read shifts every later field. Booleans travel as
     * single bytes, with 1 meaning true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (hasPromotion) 1.toByte() else 0.toByte())
        // writeValue is used for the nullable Double, Long and Int fields so a null survives the
        // round trip. readValue restores either null or the boxed value.
        dest.writeValue(score)
        dest.writeString(store_id)
        dest.writeString(grid_image)

        dest.writeValue(offer_end_date)

        dest.writeString(default_cartoon_product)
        dest.writeInt(show_item_unit)
        dest.writeString(img)
        dest.writeString(title)
        dest.writeDouble(size)
        dest.writeString(size_unit)
        dest.writeString(parent_product)
        dest.writeString(details)
        dest.writeString(shortname)
        dest.writeFloat(max_order_quantity)
        dest.writeDouble(price)
        dest.writeString(status)
        dest.writeFloat(increasing_unit)
        dest.writeFloat(quantity)
        dest.writeFloat(promotion_quantity)
        dest.writeFloat(min_order_quantity)
        dest.writeString(pro_id)
        dest.writeInt(offer_percentage)
        dest.writeString(item_unit)
        dest.writeString(brand)
        dest.writeString(directions)
        dest.writeString(main_image)
        dest.writeFloat(offer_price)
        dest.writeInt(measured)

        dest.writeValue(offer_start_date)

        dest.writeString(category_id)
        dest.writeByte(if (opened_qauntity_layout) 1.toByte() else 0.toByte())
        dest.writeString(replacementOption)
        dest.writeInt(show_percentage)
        dest.writeFloat(min_discount_percentage)
        dest.writeFloat(default_quantity)
        dest.writeInt(favorite)
        dest.writeString(flavor)
        dest.writeString(item_id)
        dest.writeInt(custom)
        dest.writeInt(has_offers)
        dest.writeString(mixpanel_product_category)
        dest.writeString(mixpanel_product_category_id)
        dest.writeString(replacment_product_id)
        dest.writeDouble(replacement_product_quantity)
        dest.writeDouble(item_quantity)
        dest.writeInt(available)
        dest.writeInt(has_replacement_option)
        dest.writeString(mixpanel_product_name)
        dest.writeString(item_unit_id)
        dest.writeString(proItemId)
        dest.writeByte(if (has_variations_products) 1.toByte() else 0.toByte())
        dest.writeByte(if (has_alternatives_products) 1.toByte() else 0.toByte())
        dest.writeByte(if (has_related_products) 1.toByte() else 0.toByte())
        dest.writeByte(if (autoAdd) 1.toByte() else 0.toByte())
        dest.writeDouble(maxQuantity)
        dest.writeString(notes)
        dest.writeString(cartoon_text)
        dest.writeByte(if (auto_promotion_add) 1.toByte() else 0.toByte())
        dest.writeByte(if (show_price) 1.toByte() else 0.toByte())
        dest.writeByte(if (show_offer_price) 1.toByte() else 0.toByte())
        dest.writeByte(if (show_product_price) 1.toByte() else 0.toByte())
        dest.writeInt(cartoon_product)
        dest.writeString(storeID)
        dest.writeInt(comparre_enddate_with_creationdate)
        dest.writeFloat(promotion_auto_add_quantity)
        // writeStringList accepts null, and createStringArrayList on the reading side then returns
        // null again.
        dest.writeStringList(productReplacementIds)
        dest.writeValue(availabilityExpectation)
        dest.writeByte(if (empty_bundle_product) 1.toByte() else 0.toByte())


    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Delegates to the primary constructor first, so every property initializer runs before these
     * reads. This includes properties declared further down, such as empty_bundle_product. The
     * reads must mirror writeToParcel one for one.
     */
    constructor(`in`: Parcel) : this() {
        hasPromotion = `in`.readByte().toInt() != 0
        score = `in`.readValue(Double::class.java.classLoader) as? Double?
        store_id = `in`.readString().toString()
        grid_image = `in`.readString()

        // Casts with as?, so a null written by writeValue comes back as null instead of failing.
        offer_end_date = `in`.readValue(Long::class.javaPrimitiveType!!.classLoader) as? Long



        default_cartoon_product = `in`.readString()
        show_item_unit = `in`.readInt()
        img = `in`.readString()
        title = `in`.readString()
        size = `in`.readDouble()
        size_unit = `in`.readString()
        parent_product = `in`.readString()
        details = `in`.readString()
        shortname = `in`.readString()
        max_order_quantity = `in`.readFloat()
        price = `in`.readDouble()
        status = `in`.readString()
        increasing_unit = `in`.readFloat()
        quantity = `in`.readFloat()
        promotion_quantity = `in`.readFloat()
        min_order_quantity = `in`.readFloat()
        pro_id = `in`.readString().toString()
        offer_percentage = `in`.readInt()
        item_unit = `in`.readString()
        brand = `in`.readString()
        directions = `in`.readString()
        main_image = `in`.readString()
        offer_price = `in`.readFloat()
        measured = `in`.readInt()

        offer_start_date = `in`.readValue(Long::class.javaPrimitiveType!!.classLoader) as? Long


        category_id = `in`.readString()
        opened_qauntity_layout = `in`.readByte().toInt() != 0
        replacementOption = `in`.readString().toString()
        show_percentage = `in`.readInt()
        min_discount_percentage = `in`.readFloat()
        default_quantity = `in`.readFloat()
        favorite = `in`.readInt()
        flavor = `in`.readString()
        item_id = `in`.readString()
        custom = `in`.readInt()
        has_offers = `in`.readInt()
        mixpanel_product_category = `in`.readString()
        mixpanel_product_category_id = `in`.readString()
        replacment_product_id = `in`.readString()
        replacement_product_quantity = `in`.readDouble()
        item_quantity = `in`.readDouble()
        available = `in`.readInt()
        has_replacement_option = `in`.readInt()
        mixpanel_product_name = `in`.readString()
        item_unit_id = `in`.readString()
        proItemId = `in`.readString().toString()
        has_variations_products = `in`.readByte().toInt() != 0
        has_alternatives_products = `in`.readByte().toInt() != 0
        has_related_products = `in`.readByte().toInt() != 0
        autoAdd = `in`.readByte().toInt() != 0
        maxQuantity = `in`.readDouble()
        notes = `in`.readString()
        cartoon_text = `in`.readString().toString()
        auto_promotion_add = `in`.readByte().toInt() != 0
        show_price = `in`.readByte().toInt() != 0
        show_offer_price = `in`.readByte().toInt() != 0
        show_product_price = `in`.readByte().toInt() != 0
        cartoon_product = `in`.readInt()
        storeID = `in`.readString().toString()
        comparre_enddate_with_creationdate = `in`.readInt()
        promotion_auto_add_quantity = `in`.readFloat()
        // Mirrors writeStringList; it yields an ArrayList, or null when null was written.
        productReplacementIds = `in`.createStringArrayList()
        availabilityExpectation = `in`.readValue(Int::class.java.classLoader) as? Int?
        empty_bundle_product = `in`.readByte().toInt() != 0
    }

    /**
     * Compiles to a Java transient field, so Gson skips it by default. getProductQuantityInCart
     * fills it with the row's _id. It is not parceled.
     */
    @Transient
    var itemID: Long = 0

    var empty_bundle_product: Boolean = false

    /**
     * Read-only view of empty_bundle_product, which is parceled as the final byte.
     */
    val emptyProductBundle: Boolean
        get() = empty_bundle_product

    @SerializedName("product_replacement_ids")
    var productReplacementIds: List<String>? = null

    @SerializedName("availability_expectation")
    var availabilityExpectation: Int? = null

    /**
     * Formats offer_price as stored, with a leading space, without consulting the promotion.
     */
    val offerPrice: String
        get() = " " + NumberFormatter.formatPrice(offer_price)

    /**
     * Gives the same text as priceString: a leading space followed by price formatted as a Float.
     */
    val oldPrice: String
        get() {
            return " " + NumberFormatter.formatPrice(price.toFloat())
        }

    val priceString: String
        get() {
            return " " + NumberFormatter.formatPrice(price.toFloat())
        }

    // Price taken from an applicable promotion, or "" when there is none
    val offerPricePromotion: String
        get() {
            // Applies the same promotion rule as discountSmallValue and overwrites hasPromotion
            // with the result.
            hasPromotion = promotion != null &&
                    promotion!!.limitation == null &&
                    promotion!!.condition != null &&
                    promotion!!.discount != null
            var offerPrice = ""
            if (hasPromotion) {
                val applyPrice = promotion?.applyPrice
                var newPrice = -1.0
                // A promotion price is looked up only when the promotion's applyPrice flag is
                // true.
                if (applyPrice!!) {
                    if (hasPromotion && promotion != null &&
                            promotion!!.priceOffer != null &&
                            promotion!!.priceOffer!!.price != null &&
                            promotion!!.priceOffer!!.price!!.toDouble() != -1.0) {
                        newPrice = promotion!!.priceOffer!!.price!!.toDouble()
                    } else if (hasPromotion && promotion != null &&
                            promotion!!.priceOffer != null &&
                            promotion!!.priceOffer!!.price != null &&
                            promotion!!.priceOffer!!.price!!.toDouble() == -1.0 &&
                            promotion!!.priceOffer!!.products!![0].pro_id.equals(pro_id, ignoreCase = true)) {
                        newPrice = promotion!!.priceOffer!!.products!![0].price
                    }
                }
                // -1.0 means no promotion price was found. A promotion price of 9.99 returns " "
                // followed by the formatted 9.99. A price of -1 uses the listed product's price when
                // that product is this one, otherwise it or applyPrice false returns "".
                if (newPrice != -1.0) {
                    return " " + NumberFormatter.formatPrice(newPrice.toFloat())
                }
                return ""
            }
            if (hasPromotion && promotion!!.discount != null) {
                offerPrice = " " + NumberFormatter.formatPrice(offer_price)
            }
            return offerPrice
        }

    val productQuantityInCart: String
        get() {
            val productCart: String
            // Only measured products with show_item_unit 1 append a space and item_unit; every
            // other case returns just the formatted quantity.
            if (measured == 1) {
                if (show_item_unit == 1) {
                    productCart = NumberFormatter.formatQuantity(quantity) + " " + item_unit
                } else {
                    productCart = NumberFormatter.formatQuantity(quantity)
                }
            } else {
                productCart = "" + NumberFormatter.formatQuantity(quantity)
            }
            return productCart
        }

    val showItemUnit: String
        get() {
            // Yields " / " plus the unit only when show_item_unit is 1 and item_unit is non-empty.
            // For example, "kg" gives " / kg"; otherwise the result is "".
            if (show_item_unit == 1 && item_unit != null && item_unit!!.length != 0)
                return " / " + item_unit

            return ""
        }

    /**
     * Returns when this product was added to the given list, and also stores that time in
     * addedToCartDate. If no LISTITEMS row matches, it returns and stores the current time
     * instead, so callers cannot tell a missing row from a fresh one.
     */
    fun getProductAddCart(local_list_id: Long): Long {
        val AddCart: Long
        // The list id is a Long placed directly into the SQL. pro_id is bound through the ?
        // argument.
        val sQuery = "select added_to_cart_on from LISTITEMS  where list_id= " + local_list_id + " and product_id=?;"
        val cursor = AppController.sqliteDatabase.rawQuery(sQuery, arrayOf(pro_id))
        // Only the first matching row is used when several share the same list and product.
        if (cursor.moveToFirst()) {
            AddCart = cursor.getLong(0)
        } else {
            val calendar = Calendar.getInstance()
            AddCart = calendar.timeInMillis
        }
        cursor.close()
        addedToCartDate = AddCart
        return AddCart
    }

    /**
     * Checks the in-memory quantity only, not the database. Any non-zero value, including a
     * negative one, counts as in the cart. Each read also logs the quantity.
     */
    val isProductInCart: Boolean
        get() {
            var isApdded = false
            Logger.log(" mReplaceProduct.quantity" + quantity)

            if (this.quantity != 0f) {
                isApdded = true
            }
            return isApdded
        }

    /**
     * Reads the quantity of this product in the given list. As side effects it stores the row's
     * added_to_cart_on in addedToCartDate and its _id in itemID. With no matching row it returns
     * 0, stores the current time and leaves itemID unchanged.
     */
    fun getProductQuantityInCart(local_list_id: Long): Float {
        var productQty = 0f
        // Any exception from the query or cursor is swallowed. The method then returns whatever
        // productQty holds at that point, which is 0 unless the row was already read.
        try {

            val sQuery = "select quantity , _id  , added_to_cart_on  from LISTITEMS  where list_id= " + local_list_id + " and product_id=?;"
            val cursor = AppController.sqliteDatabase.rawQuery(sQuery, arrayOf(pro_id))

            if (cursor.moveToFirst()) {
                // Column indices follow the select list: 0 is quantity, 1 is _id and 2 is
                // added_to_cart_on.
                val addedToCart: Long = cursor.getLong(2)
                addedToCartDate = addedToCart
                itemID = cursor.getLong(1)
                productQty = cursor.getFloat(0)
            } else {
                val calendar = Calendar.getInstance()
                addedToCartDate = calendar.timeInMillis
            }
            cursor.close()

        } catch (e: Exception) {

        }
        return productQty
    }

    /**
     * Returns the _id of the first LISTITEMS row for this product in the given list, or -1 when
     * none matches. Unlike the two lookups above, it stores nothing on the object.
     */
    fun getProductItemId(local_list_id: Long): Long {
        var List_State: Long = -1
        val sQuery = "select _id,quantity,list_id ,product_id,state ,ITEM_ID from LISTITEMS  where list_id= " +
                local_list_id + " and product_id=?;"
        val cursor = AppController.sqliteDatabase.rawQuery(sQuery, arrayOf(pro_id))
        if (cursor.moveToFirst()) {
            // Only column 0 (_id) is read; the other selected columns are not used.
            List_State = cursor.getLong(0)
        }

        cursor.close()

        return List_State
    }

    /**
     * Naming the companion CREATOR makes it the class's static CREATOR field, which the Parcelable
     * machinery looks up. createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(source: Parcel): Product {
            return Product(source)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }


}

/*
 * Models the JSON answer of a checkout pre-order request as classes that Gson fills, plus one
 * Parcelable payment method. The top level carries a success flag and two payloads. result carries
 * addresses, the default slot, extra fees, payment methods, multi-cart data, a message and a code.
 * data carries addresses, order details, the summary, payment methods, the pre-payment and
 * replacement flags, and slot choices. Nested classes without @SerializedName match JSON keys by
 * their Kotlin field names. In PaymentMethod, the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.norlaria.nanamarket.checkout.model

import android.os.Parcel
import android.os.Parcelable

import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import com.google.gson.annotations.SerializedName

import catalog.Promotion
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import fees.ExtraFees

import multicart.MultiCartCheckout

class PreOrderResponse {
    /**
     * Kotlin names the getter isSuccess; a missing key leaves false.
     */
    @SerializedName("success")
    var isSuccess: Boolean = false
        private set

    @SerializedName("result")
    var result: PreOrderResult? = null
        private set

    @SerializedName("action")
    private var action: String? = null

    /** The checkout's pre-order: the store and its totals, the summary, the slots and the payment methods. */
    @SerializedName("data")
    var data: Data? = null
        private set

    /**
     * Each field has a public setter, unlike the top-level response, so code other than Gson may
     * change it.
     */
    class Data {
        @SerializedName("addresses")
        var addresses: List<Address>? = null
        @SerializedName("order_details")
        var orderDetails: OrderDetails? = null
        @SerializedName("summary")
        var summary: Summary? = null
        @SerializedName("payment_methods")
        var paymentMethods: List<PaymentMethod>? = null
        @SerializedName("use_new_replacements")
        var useNewReplacements: Boolean = false
        /**
         * Read as an Int rather than a Boolean; a missing key leaves 0.
         */
        @SerializedName("pre_payment_required")
        var prePaymentRequired: Int = 0
        @SerializedName("selected_slot")
        var selectedSlot: TimesItem? = null
        @SerializedName("first_available_slot")
        var firstAvailableSlot: TimesItem? = null
    }

    class OrderDetails {
        var store: Store? = null
        var totals: Totals? = null
        var promotions: ArrayList<Promotion>? = null
        var products: List<Product>? = null
    }

    /**
     * A nullable Double, so a missing subtotal is null rather than 0.0 and callers must handle
     * both.
     */
    class Totals {
        var subtotal: Double? = null
    }

    class Summary {
        var items: List<SummaryItem>? = null
        var points: Points? = null
    }

    /**
     * All three fields are nullable, so a points object with only a label leaves amount and count
     * null.
     */
    class Points {
        var amount: Double? = null
        var label: String? = null
        var count: Int? = null
    }

    /**
     * Every property has a private setter, so after Gson fills it the object is read-only to other
     * code.
     */
    class PreOrderResult {
        @SerializedName("user_addresses")
        var userAddresses: List<Address>? = null
            private set

        @SerializedName("default_timeslot")
        var defaultTimeslot: TimesItem? = null
            private set

        /**
         * Typed as TimesItem, so Gson expects a JSON object or null here; a plain true or false
         * would fail to parse.
         */
        @SerializedName("is_valid_next_time")
        var isValidNextTime: TimesItem? = null
            private set

        @SerializedName("extra_fees")
        var extraFees: ExtraFees? = null
            private set

        @SerializedName("payment_methods")
        var paymentMethods: List<PaymentMethod>? = null
            private set

        /**
         * Kept as an Int flag; a missing key leaves 0.
         */
        @SerializedName("enable_payment_as_separate_step")
        var enablePaymentAsSeparateStep: Int = 0
            private set

        @SerializedName("multi_cart_checkout")
        var multiCartCheckout: MultiCartCheckout? = null
            private set

        @SerializedName("message")
        var message: String? = null
            private set

        /**
         * A missing code stays 0, which can't be told apart from a code of 0 sent by the server.
         */
        @SerializedName("code")
        var code: Int = 0
            private set
    }

    /**
     * A single payment option. Gson fills it from JSON, and it is parcelled so it can be handed to
     * other screens.
     */
    class PaymentMethod() : Parcelable {
        @SerializedName("store_payment_method_id")
        var storePaymentMethodId: String? = null
            private set

        @SerializedName("image")
        var image: String? = null
            private set

        @SerializedName("fixed_fees")
        private var fixedFees: Double = 0.toDouble()

        @SerializedName("extra_fees")
        private var extraFees: Double = 0.toDouble()

        @SerializedName("note")
        var note: String? = null
            private set

        @SerializedName("status_note")
        private var statusNote: String? = null

        @SerializedName("endpoint")
        private var endpoint: String? = null

        @SerializedName("payment_method_id")
        var paymentMethodId: String? = null
            private set

        @SerializedName("is_cash")
        var isCash: Int = 0
            private set
        var isSelected: Boolean = false

        @SerializedName("title")
        var title: String? = null
            private set

        @SerializedName("type")
        var type: String? = null
            private set

        @SerializedName("status")
        var status: String? = null
            private set

        override fun toString(): String {
            return "PaymentMethodOld{" +
                    "store_payment_method_id = '" + storePaymentMethodId + '\''.toString() +
                    ",image = '" + image + '\''.toString() +
                    ",extra_fees = '" + extraFees + '\''.toString() +
                    ",note = '" + note + '\''.toString() +
                    ",status_note = '" + statusNote + '\''.toString() +
                    ",endpoint = '" + endpoint + '\''.toString() +
                    ",payment_method_id = '" + paymentMethodId + '\''.toString() +
                    ",is_cash = '" + isCash + '\''.toString() +
                    ",title = '" + title + '\''.toString() +
                    ",type = '" + type + '\''.toString() +
                    ",status = '" + status + '\''.toString() +
                    "}"
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes eleven values in a fixed order: the strings, with extraFees as a double and
         * isCash as an int. The Parcel constructor below reads them back in this same sequence.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(storePaymentMethodId)
            dest.writeString(image)
            dest.writeDouble(extraFees)
            dest.writeString(note)
            dest.writeString(statusNote)
            dest.writeString(endpoint)
            dest.writeString(paymentMethodId)
            dest.writeInt(isCash)
            dest.writeString(title)
            dest.writeString(type)
            dest.writeString(status)
        }

        /**
         * Reads the values in the order writeToParcel writes them. Any other order shifts the
         * later reads, so a change to one method must be matched in the other.
         */
        constructor(`in`: Parcel) : this() {
            storePaymentMethodId = `in`.readString()
            image = `in`.readString()
            extraFees = `in`.readDouble()
            note = `in`.readString()
            statusNote = `in`.readString()
            endpoint = `in`.readString()
            paymentMethodId = `in`.readString()
            isCash = `in`.readInt()
            title = `in`.readString()
            type = `in`.readString()
            status = `in`.readString()
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<PaymentMethod> = object : Parcelable.Creator<PaymentMethod> {
                override fun createFromParcel(`in`: Parcel): PaymentMethod {
                    return PaymentMethod(`in`)
                }

                override fun newArray(size: Int): Array<PaymentMethod?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}

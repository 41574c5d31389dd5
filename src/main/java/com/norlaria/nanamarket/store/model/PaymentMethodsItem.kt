/*
 * Holds one payment method as Gson maps it from JSON through the SerializedName keys. It also
 * carries a mutable selection flag and gives a readable toString dump of the fields.
 */
package com.norlaria.nanamarket.store.model

import com.google.gson.annotations.SerializedName

class PaymentMethodsItem{

	@SerializedName("note")
	var note: String? = null

	@SerializedName("image")
	var image: String? = null

	@SerializedName("extra_fees")
	var extraFees: Double = 0.0

	/**
	 * Has no SerializedName, so Gson matches it by the field name itself. It is also left out of
	 * toString.
	 */
	var isSelected: Boolean = false

	@SerializedName("status_note")
	var statusNote: String? = null

	@SerializedName("payment_id")
	var paymentId: String? = null

	@SerializedName("store_payment_method_id")
	var storePaymentMethodId: String? = null

	@SerializedName("status")
	var status: String? = null

	/**
	 * Lists fields in a different order from their declaration. Null fields appear as the text
	 * null.
	 */
	override fun toString(): String {
		val s = StringBuilder()
		s.append("PaymentMethodsItem{")
		s.append("store_payment_method_id = '")
		s.append("$storePaymentMethodId',")
		s.append("note = '")
		s.append("$note',")
		s.append("image = '")
		s.append("$image',")
		s.append("extra_fees = '")
		s.append("$extraFees',")
		s.append("status_note = '")
		s.append("$statusNote',")
		s.append("payment_id = '")
		s.append("$paymentId',")
		s.append("status = '")
		s.append("$status'")
		s.append("}")
		return s.toString()
	}
}

/*
 * Shows an optional current-location row followed by the saved addresses, shifting positions by
 * one when that row exists. Row labels come from the listener, and taps, long presses and edit
 * clicks are passed to it with the row's address.
 */
package com.norlaria.nanamarket.address.view

import addressitems.LocationItemModel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address

/**
 * The user's addresses, with the current-location row first when there is one. Tapping the
 * current-location row before it has a position asks for one; a long press opens a saved address
 * on the map.
 */
class AddressAdapter(
    private val locationItem: LocationItemModel?,
    private val addresses: List<Address>,
    private val listener: AddressListener
) : RecyclerView.Adapter<AddressAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.address_title)
        val location: TextView = view.findViewById(R.id.address_location)
        val type: TextView = view.findViewById(R.id.address_type)
        val edit: View = view.findViewById(R.id.address_edit)
    }

    /**
     * With a location row, position 0 is its address and position 3 is addresses[2]; without one,
     * positions match the list.
     */
    private fun addressAt(position: Int): Address =
        if (locationItem != null) {
            if (position == 0) locationItem.address else addresses[position - 1]
        } else addresses[position]

    /**
     * With the location row, 4 addresses give 5 rows.
     */
    override fun getItemCount(): Int = addresses.size + if (locationItem != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_address, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val address = addressAt(position)
        val isLocationRow = locationItem != null && position == 0
        holder.title.text = listener.getShowTitle(address)
        holder.location.text = listener.getLocationText(address)
        holder.type.text = listener.getAddressTypeDetailedMessage(address)
        // Hidden on the location row and on addresses with a null addressId. Holders are reused,
        // so VISIBLE must be set back explicitly.
        holder.edit.visibility = if (isLocationRow || address.addressId == null) View.GONE else View.VISIBLE
        holder.edit.setOnClickListener { listener.editAddress(address) }
        holder.itemView.setOnClickListener {
            when {
                // A location row with no latitude asks the listener for a position instead; once
                // it has one, it is chosen like any other address.
                isLocationRow && address.latitude == null -> listener.onGpsStatusChanged(locationItem!!)
                else -> listener.onAddressChosen(address)
            }
        }
        holder.itemView.setOnLongClickListener {
            // Always returns true, so the long press is consumed even when nothing opens, and no
            // click follows it.
            if (address.addressId != null && !isLocationRow) listener.onAddressIdClicked(address)
            true
        }
    }
}

/*
 * Holds the full prediction list and a shown subset. setData replaces both. The filter matches on
 * a worker thread, then swaps in the shown list and redraws. Each row displays a prediction's
 * description and reports a tap to the listener.
 */
package com.norlaria.nanamarket.address.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket_v2.enities.PlacePrediction

/**
 * The places search suggestions; the filter keeps those whose text contains the query.
 */
class PlaceAutocompleteAdapter(
    private val context: Context,
    private val listener: OnPlaceSelectedListener
) : RecyclerView.Adapter<PlaceAutocompleteAdapter.Holder>(), Filterable {

    interface OnPlaceSelectedListener {
        fun onPlaceSelected(placePrediction: PlacePrediction)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.prediction_text)
    }

    private var data: List<PlacePrediction> = emptyList()
    private var shown: List<PlacePrediction> = emptyList()

    /**
     * Null clears the list, and the shown list resets to all the data. No notify is issued here,
     * so the caller or a later filter has to refresh the view.
     */
    fun setData(predictions: List<PlacePrediction>?) {
        data = predictions ?: emptyList()
        shown = data
    }

    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_place_prediction, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val prediction = shown[position]
        holder.text.text = prediction.description
        holder.itemView.setOnClickListener { listener.onPlaceSelected(prediction) }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint?.toString()?.trim().orEmpty()
            // A blank or whitespace-only query keeps every prediction. Otherwise matching ignores
            // case, so "ber" finds "Berlin", and a null description never matches.
            val matches = if (query.isEmpty()) data
            else data.filter { it.description?.contains(query, ignoreCase = true) == true }
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Anything that is not a list, including null results, leaves the shown list empty.
            shown = results?.values as? List<PlacePrediction> ?: emptyList()
            notifyDataSetChanged()
        }
    }
}

/*
 * Three RecyclerView adapters for the search screen: two list adapters that show terms (history
 * strings and popular items), and a header that is always one row. The two term lists share
 * TermHolder, whose row is only the term's text view, and SameText, which compares items by their
 * term alone. A tap on a term passes its text to the onClick given at construction. The header's
 * clear button calls onClear.
 */
package sa.pellario.search.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import r8.ItemHistorySearchLayoutBinding
import r8.ItemKeywordSearchLayoutBinding
import r8.SearchHeaderBinding
import sa.pellario.search.domain.entity.PopularSearchItem

/**
 * The row's view is the inflated layout's term text view itself. Both bind methods cast every
 * holder to this type.
 */
private class TermHolder(val view: android.widget.TextView) : RecyclerView.ViewHolder(view)

/**
 * The identity check and the content check both compare only the extracted text. Two items with
 * the same term count as the same and unchanged, whatever else they carry, so no rebind happens
 * for them.
 */
private class SameText<T : Any>(private val text: (T) -> String) : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = text(oldItem) == text(newItem)
    override fun areContentsTheSame(oldItem: T, newItem: T) = text(oldItem) == text(newItem)
}

/** The store's search history, newest first; a tap searches the term again. */
class SearchHistoryAdapter(private val onClick: (String) -> Unit) :
    ListAdapter<String, RecyclerView.ViewHolder>(SameText<String> { it }) {

    // The binding is inflated with attachToRoot false, because the RecyclerView attaches the row
    // itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TermHolder(ItemHistorySearchLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false).tvTerm)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val term = getItem(position)
        (holder as TermHolder).view.text = term
        // The listener is set again on each bind, so a recycled holder reports the term it shows
        // now, not the one it was first bound to.
        holder.view.setOnClickListener { onClick(term) }
    }
}

/** The store's popular terms; a tap searches the term. */
class PopularSearchTermsAdapter(private val onClick: (String) -> Unit) :
    ListAdapter<PopularSearchItem, RecyclerView.ViewHolder>(SameText<PopularSearchItem> { it.term }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TermHolder(ItemKeywordSearchLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false).tvKeyword)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the item's term is shown and passed to onClick.
        val term = getItem(position).term
        (holder as TermHolder).view.text = term
        holder.view.setOnClickListener { onClick(term) }
    }
}

/** The history's title (the store's own when it gives one) and its clear button. */
class SearchHistoryHeaderAdapter(private val title: String?, private val onClear: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The header is exactly one row, whatever the history list holds.
     */
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = SearchHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // A null or blank title leaves the layout's own text in place. For example, "  " keeps the
        // default.
        if (!title.isNullOrBlank()) binding.tvTitle.text = title
        binding.btnClear.setOnClickListener { onClear() }
        // ViewHolder is abstract, so an anonymous subclass wraps the root.
        return object : RecyclerView.ViewHolder(binding.root) {}
    }

    /**
     * There is nothing to bind: the title and the listener come from the constructor and were set
     * when the row was created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}

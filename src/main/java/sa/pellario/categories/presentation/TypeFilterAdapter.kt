/*
 * Shows a group's filter options as check boxes and keeps the checked ids in selectedIds, the list
 * passed in. Checking or unchecking a box adds or removes its id and calls onSelectionChanged at
 * once. setItems and clearSelection change the data and then redraw every row.
 */
package sa.pellario.categories.presentation

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/** The filter options of a group as check boxes; a change of the selection is told at once. */
class TypeFilterAdapter(
    private val context: Context,
    val items: ArrayList<FilterItem>,
    private val selectedIds: ArrayList<String>,
    private val onSelectionChanged: () -> Unit,
) : RecyclerView.Adapter<TypeFilterAdapter.ViewHolder>() {

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    fun setItems(list: ArrayList<FilterItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so the caller cannot change the adapter's selection through it.
     */
    fun getSelectedIds() = ArrayList(selectedIds)

    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(CheckBox(context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The old listener is removed before isChecked is set; otherwise binding a recycled box
        // would add or remove ids as if the user had tapped it.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.name
        holder.checkBox.isChecked = item.id in selectedIds
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) selectedIds.add(item.id!!) else selectedIds.remove(item.id)
            onSelectionChanged()
        }
    }

    override fun getItemCount() = items.size
}

/** The brands' options are shown the same way. */
typealias BrandFilterAdapter = TypeFilterAdapter

/*
 * A generic RecyclerView adapter shows one text row per item of a fixed list. The caller's two
 * lambdas supply each row's text and what a tap does.
 */
package helpers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import r8.HelpCenterQuestionItemBinding

/** One row of text per item (a question group, a question); a tap hands the item on. */
class HelpRowsAdapter<T>(
    private val items: List<T>,
    private val title: (T) -> String?,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<HelpRowsAdapter.Holder>() {

    class Holder(val binding: HelpCenterQuestionItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(HelpCenterQuestionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // A null title leaves the row blank.
        holder.binding.title.text = title(item)
        // The listener captures the item bound now, so a recycled holder always hands out its
        // current item.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}

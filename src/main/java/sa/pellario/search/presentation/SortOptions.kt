/*
 * A bottom sheet, built in code with no layout, that shows a result-count line and three sort
 * orders as radio buttons. Each option's id is its index in the list of titles: 0 is best match, 1
 * is price low to high and 2 is price high to low. The current option is matched by that id. A
 * pick goes to SortOptionListener with the option and the same index, and then the sheet closes.
 */
package sa.pellario.search.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norlaria.nanamarket.R
import searchmodels.SortOption

interface SortOptionListener {
    fun onSortOptionSelected(item: SortOption, position: Int)
}

/** The orders the results (resultCount of them) can be sorted in, the current one checked; picking one tells the listener and closes. */
class SortOptionsBottomSheet(
    private val current: SortOption?,
    private val listener: SortOptionListener,
    private val resultCount: Int,
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // The count is formatted into the items string as text.
            addView(TextView(context).apply { text = getString(R.string.items, resultCount.toString()) })
            // The index doubles as the option's id, so the order of this list fixes the ids.
            listOf(R.string.best_match, R.string.price_low_to_high, R.string.price_high_to_low).forEachIndexed { id, title ->
                val option = SortOption(id, getString(title))
                addView(RadioButton(context).apply {
                    text = option.title
                    // A null current falls back to id 0, which checks best match. A current with
                    // id 2 checks the third button.
                    isChecked = id == (current?.id ?: 0)
                    setOnClickListener {
                        // A click reports the option, even when it is already the current one, and
                        // then closes the sheet.
                        listener.onSortOptionSelected(option, id)
                        dismiss()
                    }
                })
            }
        }
}

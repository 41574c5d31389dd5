/*
 * Binds FeedBackQuestionType values into text rows, taking each title from the type's titleRes
 * through getLocalResString, and reports the tapped type to itemClick.
 */
package com.syvonix.lib.applet.modules.feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.common.adapter.ItemBinder
import com.syvonix.lib.applet.modules.ext.getLocalResString

internal class QuestionTypeAdapter(
    private val context: Context,
    private val itemClick: ((FeedBackQuestionType) -> Unit)
) : ItemBinder<FeedBackQuestionType, QuestionTypeAdapter.QuestionTypeViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuestionTypeViewHolder {
        return QuestionTypeViewHolder(
            inflater.inflate(R.layout.fin_applet_activity_feedback_type_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: QuestionTypeViewHolder, item: FeedBackQuestionType) {
        holder.typeTextView.let { textView ->
            textView.text = context.getLocalResString(item.titleRes)
            holder.itemView.apply {
                val itemView = this
                // Ignore repeated taps for 500 ms
                setOnClickListener {
                    // Disabling before the callback means a second tap within the 500 ms window is
                    // dropped, even if the callback starts another activity.
                    itemView.isClickable = false
                    itemClick.invoke(item)
                    itemView.postDelayed({ itemView.isClickable = true }, 500L)
                }
            }
        }
    }

    class QuestionTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeTextView = itemView.findViewById<TextView>(R.id.tv_question_type)
    }
}

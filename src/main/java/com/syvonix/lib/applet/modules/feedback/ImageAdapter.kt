/*
 * Binds FeedbackQuestionImg items into image cells for the feedback list. Real images load from
 * imgPath and show a delete control wired to deleteClick. Other items show a fixed drawable and
 * hide the delete control. Every cell forwards taps to itemClick, and both listeners briefly
 * disable their view to drop repeated taps.
 */
package com.syvonix.lib.applet.modules.feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.common.adapter.ItemBinder
import com.syvonix.lib.applet.modules.imageloader.loadImage

internal class ImageAdapter(
    private val context: Context,
    private val itemClick: ((FeedbackQuestionImg) -> Unit),
    private val deleteClick: ((FeedbackQuestionImg) -> Unit)
) : ItemBinder<FeedbackQuestionImg, ImageAdapter.ImageViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImageViewHolder {
        return ImageViewHolder(inflater.inflate(R.layout.fin_applet_activity_feedback_img_item, parent, false))
    }

    override fun onBindViewHolder(holder: ImageViewHolder, item: FeedbackQuestionImg) {
        holder.imageView.apply {
            val imageView = this
            // The delete view's visibility is set in both branches because recycled holders keep
            // the previous item's state.
            if (item.isImg) {
                loadImage(this@ImageAdapter.context, imageView, item.imgPath)
                holder.deleteView.visibility = View.VISIBLE
                // Ignore repeated taps for 500 ms
                holder.deleteView.setOnClickListener {
                    holder.deleteView.isClickable = false
                    // The item captured here is the one bound in this call, so rebinding a
                    // recycled holder replaces the listener with the new item.
                    deleteClick.invoke(item)
                    holder.deleteView.postDelayed({ holder.deleteView.isClickable = true }, 500L)
                }
            } else {
                imageView.setImageResource(R.drawable.fin_applet_fdbk_sdk_group_detail_addmember)
                holder.deleteView.visibility = View.GONE
            }
            // Ignore repeated taps for 500 ms
            imageView.setOnClickListener {
                imageView.isClickable = false
                itemClick.invoke(item)
                imageView.postDelayed({ imageView.isClickable = true }, 500L)
            }
        }
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.tv_img)
        val deleteView = itemView.findViewById<View>(R.id.ll_delete)
    }
}

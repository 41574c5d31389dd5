/*
 * Shows the intent's media items in a ViewPager2, one full-screen ImageView per item filled by
 * loadImage from its url, and opens at the given index; tapping any image finishes the activity.
 */
package com.syvonix.lib.applet.modules.mediaviewer

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.syvonix.lib.applet.modules.base.BaseActivity2
import com.syvonix.lib.applet.modules.imageloader.loadImage

/** Pages through the images of the intent's "mediaData", starting at "index"; a tap closes it. */
class MediaViewerActivity : BaseActivity2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing list becomes an empty one, which leaves a pager with no pages.
        @Suppress("DEPRECATION")
        val items = intent.getParcelableArrayListExtra<MediaViewerData>("mediaData").orEmpty()
        val pager = ViewPager2(this)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    setOnClickListener { finish() }
                }) {}

            // Views are recycled, so each bind loads its url into a reused ImageView again.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                loadImage(this@MediaViewerActivity, holder.itemView as ImageView, items[position].url)
        }
        setContentView(pager)
        // This is set after the adapter so the pages exist, and false jumps there without a scroll
        // animation.
        pager.setCurrentItem(intent.getIntExtra("index", 0), false)
    }
}

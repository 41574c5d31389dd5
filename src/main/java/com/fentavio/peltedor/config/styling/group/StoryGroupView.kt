package com.fentavio.peltedor.config.styling.group

import android.content.Context
import android.widget.FrameLayout
import com.fentavio.peltedor.data.PeltedorGroupItem

/** The view of one story group in the list; null empties it. */
abstract class StoryGroupView(context: Context) : FrameLayout(context) {
    abstract fun populateView(storyGroup: PeltedorGroupItem?)
}

/*
 * The default group view: a single TextView that shows the group's title in the configured
 * interactive typeface.
 */
package com.fentavio.peltedor.storylylist

import android.content.Context
import android.widget.TextView
import com.fentavio.peltedor.config.PeltedorConfig
import com.fentavio.peltedor.config.styling.group.StoryGroupView
import com.fentavio.peltedor.data.PeltedorGroupItem

/** The default story group view: the group's title in the story's typeface. */
internal class a_2(context: Context, config: PeltedorConfig) : StoryGroupView(context) {
    /**
     * The typeface is read from config only once, when the view is created.
     */
    private val title = TextView(context).apply { typeface = config.story.interactiveTypeface }

    init {
        addView(title)
    }

    override fun populateView(storyGroup: PeltedorGroupItem?) {
        // A null group clears the title, so a reused view shows no stale text.
        title.text = storyGroup?.title
    }
}

package com.fentavio.peltedor.config

import android.graphics.Typeface
import com.fentavio.peltedor.config.styling.group.StoryGroupViewFactory

/** How the stories widget looks: the story's interactive typeface, the moments' fonts and the group view. */
class PeltedorConfig(
    val story: Story = Story(),
    val moments: Moments = Moments(),
    val group: Group = Group()
) {
    /** [_interactiveTypeface] is the one the app set, or null; [interactiveTypeface] falls back to the default. */
    class Story(val _interactiveTypeface: Typeface? = null) {
        val interactiveTypeface: Typeface
            get() = _interactiveTypeface ?: Typeface.DEFAULT
    }

    class Moments(val textStyling: TextStyling = TextStyling())

    /** The fonts that moments' text layers name. */
    class TextStyling(private val customFonts: Map<String, Typeface> = emptyMap()) {
        fun getMomentsCustomFont(name: String): Typeface? = customFonts[name]
    }

    /** A null factory shows the default group view. */
    class Group(val groupViewFactory: StoryGroupViewFactory? = null)
}

package com.fentavio.peltedor.config.styling.group

/** Makes the view of each story group. */
abstract class StoryGroupViewFactory {
    abstract fun createView(): StoryGroupView
}

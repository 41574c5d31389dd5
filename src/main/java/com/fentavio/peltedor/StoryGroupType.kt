package com.fentavio.peltedor

/** What kind of stories a group holds: the app's own, or moments its users posted. */
enum class StoryGroupType {
    Default,
    MomentsDefault
}

package swipe

/** How many rows of a list can have their actions open at once. */
enum class SwipeMode { Single }

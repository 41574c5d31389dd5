package extensions

/** A banner count per row with no fraction: whole banners side by side, none cut at the edge. */
fun Float.isInFiftyPixelsRange(): Boolean = this % 1f == 0f

package visibility

/** Told when a fragment is hidden or shown again without leaving its lifecycle state. */
interface VisibilityListener {
    fun onHiddenChanged(hidden: Boolean)
}

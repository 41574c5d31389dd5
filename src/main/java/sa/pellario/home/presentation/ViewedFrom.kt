package sa.pellario.home.presentation

/** Where the user picked the store that the home opens, as its sheets report it. */
sealed class ViewedFrom(val value: String) {
    object StoreList : ViewedFrom("store_list")

    object Filter : ViewedFrom("filter") {
        fun businessSectorFilter() = "${value}_business_sector"
    }
}

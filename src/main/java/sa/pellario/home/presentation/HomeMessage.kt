package sa.pellario.home.presentation

/** What the home screen tells its view model. */
sealed class HomeMessage {
    /** Start (or restart) following the active order. */
    object Fetch : HomeMessage()

    /** The list item at index came on screen: its stores want their time slots. */
    data class SectorSelected(val index: Int) : HomeMessage()

    object PullToRefresh : HomeMessage()

    /** The screen is shown again after the app was in the background. */
    object Resumed : HomeMessage()
}

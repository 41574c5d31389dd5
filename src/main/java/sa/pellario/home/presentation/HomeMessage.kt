package sa.pellario.home.presentation

import com.norlaria.nanamarket.nanalocation.NanaLocation

/** What the home screen tells its view model. */
sealed class HomeMessage {
    /** Start (or restart) following the active order. */
    object Fetch : HomeMessage()

    /** The list item at index came on screen: its stores want their time slots. */
    data class SectorSelected(val index: Int) : HomeMessage()

    object PullToRefresh : HomeMessage()

    /** The screen is shown again after the app was in the background. */
    object Resumed : HomeMessage()

    /** The screen is ready: what it shows once, at its start. */
    sealed class Ready : HomeMessage()

    /** Load the loyalty balance. */
    object Startup : Ready()

    /** Follow the unread newsfeed count and, every hour, the location. */
    object Refresh : HomeMessage()

    /** What follows a successful load of the home. */
    sealed class Success : HomeMessage()

    /** The home's stores are shown: an order left unrated asks for its rating. */
    object Loaded : Success()

    /** Ask again for an order left unrated (after one was rated). */
    object OrderFilter : HomeMessage()

    /** The user acts on the active order. */
    sealed class ActiveFilter : HomeMessage()

    /** A help center section of an order: the order is cancelled. */
    data class HelpCenterSectionClicked(val sectionId: String) : ActiveFilter()

    /** The rate-app prompt's rate button. */
    object FeedbackFilter : HomeMessage()

    /** Show the home's dialogs that are due. */
    object DialogMessage : HomeMessage()

    /** Vote for service at a point out of coverage; its result is a toast. */
    data class ToastMessage(val latitude: Double, val longitude: Double, val accuracy: Double) : HomeMessage()

    /** Ask whether the point of the active address was voted for. */
    object Vote : HomeMessage()

    data class ChangeVote(private val voted: Boolean) : HomeMessage() {
        fun approved() = voted
    }

    /** Open a link (a banner's), or with none the help center. */
    data class NavigationMessage(val link: String? = null) : HomeMessage()

    /** No address is set yet: the current location stands in for it. */
    object Address : HomeMessage()

    /** Location messages; a newer one replaces a detection in progress. */
    sealed class Location : HomeMessage()

    /** Detect the current location. */
    object PendingLocation : Location()

    /** Make the detected location the active address. */
    data class SetLocation(val location: NanaLocation) : Location()

    /** The location permission was granted. */
    open class Permission : HomeMessage()

    /** The user refused the location permission. */
    object Selected : Permission()

    /** The device's location changed. */
    object LocationChanged : HomeMessage()

    /** The far-location prompt was dismissed. */
    object Idle : HomeMessage()

    /** The user's country changed: sign in to its chat database. */
    sealed class FilterChanged : HomeMessage()

    object CountryChanged : FilterChanged()
}

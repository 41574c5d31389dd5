package gn

import jn.Reducer
import nana.client.loyaltyPoints.data.dtos.Point

/**
 * The total points card: shown when the remote config turns it on for a signed-in user; the points
 * show expanded, then the card folds and is finished.
 */
data class ViewState(
    val show: Boolean = false,
    val loading: Boolean = false,
    val points: List<Point>? = null,
    val expanded: Boolean = true,
    val finished: Boolean = false,
    val error: Throwable? = null,
) {
    val total: Int get() = points.orEmpty().sumOf { it.pointsNumber?.toIntOrNull() ?: 0 }
}

/** The card is shown: load the points. */
object SegmentEvent

/** The card was tapped. */
object ClickEvent

object ShowLoyaltyEvent : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(show = true)
}

object LoadingEvent : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(loading = true, error = null)
}

data class PointsEvent(val points: List<Point>?) : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(loading = false, points = points, expanded = true, finished = false)
}

data class ContentState(val expanded: Boolean = false, val finished: Boolean = false) : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(expanded = expanded, finished = finished)
}

data class ErrorEvent(val throwable: Throwable) : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(loading = false, error = throwable)
}

/** Back to the home screen. */
object HomeEvent

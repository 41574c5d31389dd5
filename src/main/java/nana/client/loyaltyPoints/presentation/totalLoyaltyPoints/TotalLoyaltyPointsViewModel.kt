/*
 * Turns incoming UI events into state events through a nested processor that this view model
 * merges. When collection starts, the processor checks a remote config value and may emit
 * ShowLoyaltyEvent. Each SegmentEvent loads the user's points and runs a timed content sequence,
 * and each ClickEvent reports a click and emits HomeEvent. flatMapLatest cancels a running
 * sequence when a newer event of the same type arrives.
 */
package nana.client.loyaltyPoints.presentation.totalLoyaltyPoints

import bn.GetUserLoyaltyPointsReport
import cn.SendLoyaltyClickedEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import cn.SendLoyaltySegmentEvent
import gn.ClickEvent
import gn.ContentState
import gn.ErrorEvent
import gn.HomeEvent
import gn.LoadingEvent
import gn.PointsEvent
import gn.SegmentEvent
import gn.ShowLoyaltyEvent
import gn.ViewState
import jn.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import remoteconfig.GetStringRemoteConfig
import lk.getStringRemoteConfigValue
import up.IsSkipUser

@HiltViewModel
class TotalLoyaltyPointsViewModel @Inject constructor(
    private val processor: TotalLoyaltyPointsProcessor
) : BaseViewModel<ViewState>(ViewState()) {

    /**
     * The config check does not depend on incoming events, so it runs once each time this merged
     * flow is collected, alongside the two filtered streams.
     */
    override fun toTransition(flow: Flow<Any>): Flow<Any> {
        return merge(
            processor.checkShowLoyaltyConfiguration(),
            flow.filterIsInstance<SegmentEvent>().flatMapLatest { processor.getTotalPoints() },
            flow.filterIsInstance<ClickEvent>().flatMapLatest { processor.onLoyaltyClicked() }
        )
    }

    class TotalLoyaltyPointsProcessor @Inject constructor(
        private val getStringRemoteConfig: GetStringRemoteConfig,
        private val sendLoyaltySegmentEvent: SendLoyaltySegmentEvent,
        private val getUserLoyaltyPointsReport: GetUserLoyaltyPointsReport,
        private val sendLoyaltyClickedEvent: SendLoyaltyClickedEvent,
        private val isSkipUser: IsSkipUser
    ) {
        fun checkShowLoyaltyConfiguration() : Flow<Any> = flow {
            sendLoyaltySegmentEvent()
            // The segment event is sent before this check, so it goes out even when any value
            // other than "B" ends the flow with nothing emitted.
            if(getStringRemoteConfig.getStringRemoteConfigValue() != "B") return@flow
            if(!isSkipUser()) emit(ShowLoyaltyEvent)
        }

        /**
         * The flow emits LoadingEvent first, then the points. After 7000 ms it emits
         * ContentState(false), and 350 ms later ContentState(finished = true). Because catch sits
         * after onStart, an exception from any of these steps ends the sequence with ErrorEvent.
         */
        fun getTotalPoints(): Flow<Any> {
            return flow<Any> {
                emit(PointsEvent(getUserLoyaltyPointsReport().points))
                delay(7_000)
                emit(ContentState(false))
                delay(350)
                emit(ContentState(finished = true))
            }.onStart {
                emit(LoadingEvent)
            }.catch {
                emit(ErrorEvent(it))
            }
        }

        fun onLoyaltyClicked(): Flow<Any> = flow {
            // HomeEvent is emitted only after send returns.
            sendLoyaltyClickedEvent.send("Home")
            emit(HomeEvent)
        }
    }
}

/*
 * Routes events from the mobile-verification screen to processors and merges their output flows
 * into this view model's state transitions. The first LaunchEvent supplies the user and auth that
 * every other handler reads, so other events must come after it. Each event type has its own
 * stream, and a new event of a given type cancels that type's still-running processor flow.
 */
package nana.client.verifyMobile.presentation

import dagger.hilt.android.lifecycle.HiltViewModel
import fq.ExitEvent
import fq.LaunchEvent
import fq.LeaveScreenEvent
import fq.NeedHelpEvent
import fq.OtpCallEvent
import fq.OtpChangedEvent
import fq.OtpSmsEvent
import fq.ViewState
import gq.LaunchProcessor
import gq.LeaveScreenProcessor
import gq.NeedHelpProcessor
import gq.OtpCallProcessor
import gq.OtpChangedProcessor
import gq.OtpSmsProcessor
import jn.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.take
import nana.client.auth.boundaries.model.Auth
import nana.client.userData.boundaries.model.User
import javax.inject.Inject

@HiltViewModel
class VerifyMobileViewModel @Inject constructor(
	private val launchProcessor: LaunchProcessor,
	private val needHelpProcessor: NeedHelpProcessor,
	private val leaveScreenProcessor: LeaveScreenProcessor,
	private val otpViaCallProcessor: OtpCallProcessor,
	private val otpViaSmsProcessor: OtpSmsProcessor,
	private val otpChangedProcessor: OtpChangedProcessor
): BaseViewModel<ViewState>(initialState = ViewState()) {

	/**
	 * Read by every handler; accessing it before a LaunchEvent throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var user: User
	lateinit var auth: Auth

	override fun toTransition(flow: Flow<Any>) = flow.run {
		merge(
			filterIsInstance<LaunchEvent>().take(1).flatMapLatest {
				// Because of take(1), only the first LaunchEvent gets here, so later launches
				// never replace user or auth.
				user = it.user
				auth = it.auth
				// A null user.mobile makes !! throw NullPointerException inside the flow.
				launchProcessor.process(user.mobile!!)
			},
			filterIsInstance<NeedHelpEvent>().flatMapLatest {
				needHelpProcessor.process(user.mobile!!, user.id!!, auth.firebaseDatabaseToken)
			},
			filterIsInstance<LeaveScreenEvent>().flatMapLatest {
				leaveScreenProcessor.leaveScreen(user.mobile!!)
			},
			filterIsInstance<ExitEvent>().flatMapLatest {
				leaveScreenProcessor.exit(user.mobile!!)
			},
			filterIsInstance<OtpSmsEvent>().flatMapLatest {
				otpViaSmsProcessor.sendOtpSms(user.mobile!!, auth.deviceId)
			},
			filterIsInstance<OtpCallEvent>().flatMapLatest {
				otpViaCallProcessor.sendOtpCall(user.mobile!!, user.id!!, auth.deviceId)
			},
			filterIsInstance<OtpChangedEvent>().flatMapLatest {
				// The full user and auth objects are passed here, not single fields.
				otpChangedProcessor.otpChanged(it.otp, user, auth)
			}
		)
	}
}

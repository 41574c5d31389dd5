/*
 * Turns user intents from the sign-up screen into result objects that the base view model folds
 * into SignUpViewState. toTransition splits the incoming intent stream by type and sends each kind
 * to a processor method. Each method returns its own flow of results, and those flows are merged
 * into one stream. Two result sources start as soon as the transition is collected and need no
 * intent: the current country and the agreements processor's results. Several methods only send
 * analytics and emit nothing.
 */
package nana.client.login

import agreements.AgreementsSignUpProcessor
import dagger.hilt.android.lifecycle.HiltViewModel
import analytics.AppLanguageChangedEventUseCase
import analytics.EnterMobileNumberSkippedEventUseCase
import analytics.InvalidMobileNumberEnteredUseCase
import analytics.MobileNumberFieldClickedEventUseCase
import analytics.ValuePropositionScreenSwipedEventUseCase
import analytics.ValuePropositionScreenViewedUseCase
import xk.ClearCountriesUseCase
import countries.CurrentCountryUseCase
import countryanalytics.SupportedCountryCodesEventUseCase
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import language.InvertLanguageUseCase
import mvi.BaseViewModel
import nana.client.countries.boundaries.model.Country
import nana.client.signUp.domain.PhoneNumberValidationException
import signup.AcceptAgreementsIntent
import signup.CountryOpenedIntent
import signup.CurrentCountryResult
import signup.InvalidPhoneNumberResult
import signup.InvertLanguageIntent
import signup.LanguageInvertedResult
import signup.MobileNumberClickedIntent
import signup.MobileNumberSkippedResult
import signup.ShowAgreementsIntent
import signup.SignUpFailedResult
import signup.SignUpIntent
import signup.SignUpLaterIntent
import signup.SignUpPostponedResult
import signup.SignUpResult
import signup.SignUpStartedResult
import signup.SignUpViewState
import signup.ValuePropositionSwipedIntent
import signup.ValuePropositionViewedIntent
import signupdomain.SignUpUseCase
import countryanalytics.SupportedCountryCodesEventUseCase as CountryCodesEventUseCase

/**
 * Starts from a default SignUpViewState. The intent processor here and the agreements processor
 * are the only places results come from.
 */
@HiltViewModel
@Suppress("TooManyFunctions")
class SignUpViewModel @Inject constructor(
    private val signUpIntentProcessor: SignUpIntentProcessor,
    private val agreementsSignUpProcessor: AgreementsSignUpProcessor
) : BaseViewModel(SignUpViewState()) {
    /**
     * Wraps each use case in a cold flow, so nothing runs until toTransition collects it.
     */
    class SignUpIntentProcessor @Inject constructor(
        private val signUpUseCase: SignUpUseCase,
        private val currentCountryUseCase: CurrentCountryUseCase,
        private val invertLanguageUseCase: InvertLanguageUseCase,
        private val clearCountriesUseCase: ClearCountriesUseCase,
        private val invalidMobileNumberEnteredUseCase: InvalidMobileNumberEnteredUseCase,
        private val enterMobileNumberSkippedEventUseCase: EnterMobileNumberSkippedEventUseCase,
        private val mobileNumberFieldClickedEventUseCase: MobileNumberFieldClickedEventUseCase,
        private val valuePropositionScreenViewedUseCase: ValuePropositionScreenViewedUseCase,
        private val valuePropositionScreenSwipedEventUseCase: ValuePropositionScreenSwipedEventUseCase,
        private val appLanguageChangedEventUseCase: AppLanguageChangedEventUseCase,
        private val supportedCountryCodesEventUseCase: CountryCodesEventUseCase
    ) {
        /**
         * Maps each country to CurrentCountryResult. On an error the stack trace is printed and
         * the flow completes without emitting anything.
         */
        fun currentCountry(): Flow<Any> =
            currentCountryUseCase().map { country: Country -> CurrentCountryResult(country) }
                .catch { it.printStackTrace() }

        /**
         * Emits SignUpStartedResult first, then runs the sign-up on the IO dispatcher. The catch
         * sits below onStart and flowOn, so it handles a failure from any of these stages.
         */
        fun signUp(phone: String?): Flow<Any> = flow<Any> {
            emit(SignUpResult(signUpUseCase(phone)))
        }.flowOn(Dispatchers.IO)
            .onStart { emit(SignUpStartedResult) }
            .catch { error ->
                if (error is PhoneNumberValidationException) {
                    // A null phone skips the analytics event, but InvalidPhoneNumberResult is
                    // still emitted on the next line.
                    phone?.let { invalidMobileNumberEnteredUseCase.send(it) }
                    emit(InvalidPhoneNumberResult(error))
                } else {
                    // Any error other than a phone validation error becomes SignUpFailedResult,
                    // and the stream goes on instead of failing.
                    emit(SignUpFailedResult(error))
                }
            }

        /**
         * When skipped is true, only SignUpPostponedResult is emitted and no event is sent. When
         * it is false, the skip event is sent before MobileNumberSkippedResult is emitted.
         */
        fun signUpLater(skipped: Boolean): Flow<Any> = flow {
            if (skipped) {
                emit(SignUpPostponedResult)
            } else {
                enterMobileNumberSkippedEventUseCase.send()
                emit(MobileNumberSkippedResult)
            }
        }

        /**
         * Only sends the event and emits no result, so the view state does not change.
         */
        fun fireMobileNumberClicked(isEnabled: Boolean): Flow<Any> = flow {
            mobileNumberFieldClickedEventUseCase.send(isEnabled)
        }

        fun fireValuePropositionSwiped(
            oldPosition: Int,
            newPosition: Int,
            locale: String
        ): Flow<Any> = flow {
            // Nothing is reported while both positions are still at the first page
            if (newPosition == 0 && oldPosition == 0) return@flow
            // For example, a swipe from page 0 to page 1 sends (locale, 0, 1), and a swipe from 2
            // back to 0 sends (locale, 2, 0). The order of the arguments here differs from the
            // order of this method's parameters.
            valuePropositionScreenSwipedEventUseCase.send(locale, oldPosition, newPosition)
        }

        /**
         * Analytics only; nothing is emitted.
         */
        fun fireValuePropositionViewed(locale: String): Flow<Any> = flow {
            valuePropositionScreenViewedUseCase(locale)
        }

        /**
         * The language-change event is sent first, then the country list is cleared, then the
         * language is switched. LanguageInvertedResult is emitted only after all three finish.
         */
        fun invertLanguage(): Flow<Any> = flow {
            appLanguageChangedEventUseCase()
            clearCountriesUseCase()
            invertLanguageUseCase()
            emit(LanguageInvertedResult)
        }

        /**
         * Takes only the first country from the use case, then stops collecting it. The country's
         * id is what gets sent.
         */
        fun sendCountryOpenedEvent(): Flow<Any> = flow {
            supportedCountryCodesEventUseCase.send(currentCountryUseCase().first().id)
        }
    }

    /**
     * Each intent type has its own flatMapLatest. A new intent of a given type cancels that type's
     * unfinished flow and leaves the other types running. For example, a second SignUpIntent sent
     * while the first sign-up is still on IO cancels the first one.
     */
    override fun toTransition(flow: Flow<Any>): Flow<Any> =
        merge(
            signUpIntentProcessor.currentCountry(),
            agreementsSignUpProcessor.results(),
            flow.filterIsInstance<SignUpIntent>()
                .flatMapLatest { signUpIntentProcessor.signUp(it.phone) },
            flow.filterIsInstance<AcceptAgreementsIntent>()
                .flatMapLatest { agreementsSignUpProcessor.acceptAgreements() },
            flow.filterIsInstance<ShowAgreementsIntent>()
                .flatMapLatest { agreementsSignUpProcessor.showAgreements() },
            flow.filterIsInstance<InvertLanguageIntent>()
                .flatMapLatest { signUpIntentProcessor.invertLanguage() },
            flow.filterIsInstance<SignUpLaterIntent>()
                .flatMapLatest { signUpIntentProcessor.signUpLater(it.isSkipped) },
            flow.filterIsInstance<MobileNumberClickedIntent>()
                .flatMapLatest { signUpIntentProcessor.fireMobileNumberClicked(it.isEnabled) },
            flow.filterIsInstance<CountryOpenedIntent>()
                .flatMapLatest { signUpIntentProcessor.sendCountryOpenedEvent() },
            flow.filterIsInstance<ValuePropositionViewedIntent>()
                .flatMapLatest { signUpIntentProcessor.fireValuePropositionViewed(it.locale) },
            flow.filterIsInstance<ValuePropositionSwipedIntent>()
                .flatMapLatest {
                    // The swipe intent's positions and locale are passed through unchanged.
                    // Filtering out the case where both positions are zero happens inside the
                    // processor.
                    signUpIntentProcessor.fireValuePropositionSwiped(
                        it.oldPosition,
                        it.newPosition,
                        it.locale
                    )
                }
        )
}

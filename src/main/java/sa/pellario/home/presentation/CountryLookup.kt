package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import outcome.Outcome

/** After the chat sign-in: the chat database of the user's country. */
class CountryLookup(private val model: HomeViewModel) : suspend (FlowCollector<Any?>, Outcome<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, signIn: Outcome<String>) {
        if (signIn !is Outcome.Success) return
        model.currentCountryUseCase().first()?.let { collector.emit(HomeEffect.ChatSignedIn(it.firebaseDatabaseUrl)) }
    }
}

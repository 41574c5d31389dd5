package base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** A screen's view model: intents go in through handleIntent, the screen collects state. */
abstract class BaseViewModel<I, S>(initialState: S) : ViewModel() {
    val state = MutableStateFlow(initialState)

    abstract suspend fun handleIntent(intent: I)
}

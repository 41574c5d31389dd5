package jv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** A screen's view model: intents (I) go in through sendIntent, results (R) become the state (S) the screen collects. */
abstract class BaseViewModel<I, R, S>(initialState: S) : ViewModel() {
    protected val stateFlow = MutableStateFlow(initialState)
    val state: StateFlow<S> = stateFlow

    fun sendIntent(intent: I) {
        viewModelScope.launch { handleIntent(intent) }
    }

    protected abstract suspend fun handleIntent(intent: I)
}

package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jn.Reducer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Intents go in through process; a transition that is a Reducer changes the state, any other comes out on effects. */
abstract class BaseViewModel<S>(initialState: S) : ViewModel() {
    private val intents = MutableSharedFlow<Any>(extraBufferCapacity = 64)
    private val mutableState = MutableStateFlow(initialState)
    private val mutableEffects = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    val state: StateFlow<S> = mutableState
    val effects: SharedFlow<Any> = mutableEffects

    abstract fun toTransition(flow: Flow<*>): Flow<*>

    init {
        viewModelScope.launch(Dispatchers.Main) {
            toTransition(intents).collect { transition ->
                @Suppress("UNCHECKED_CAST")
                if (transition is Reducer<*>) mutableState.value = (transition as Reducer<S>).reduce(mutableState.value)
                else if (transition != null) mutableEffects.emit(transition)
            }
        }
    }

    fun process(intent: Any) {
        intents.tryEmit(intent)
    }
}

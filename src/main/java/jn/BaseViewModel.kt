package jn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * A transition that changes the screen state; any other transition is handed out as an effect.
 */
interface Reducer<S> {
    fun reduce(state: S): S
}

/**
 * Intents go in through process; toTransition turns them into transitions, which update state or
 * come out on effects.
 */
abstract class BaseViewModel<S>(initialState: S) : ViewModel() {

    // Replayed, so intents sent before the transitions are collected are not lost.
    private val intents = MutableSharedFlow<Any>(replay = 64)
    private val mutableState = MutableStateFlow(initialState)
    private val mutableEffects = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    val state: StateFlow<S> = mutableState
    val effects: SharedFlow<Any> = mutableEffects

    abstract fun toTransition(flow: Flow<Any>): Flow<Any>

    init {
        // Dispatched rather than run here, so the subclass is fully built before toTransition runs.
        viewModelScope.launch(Dispatchers.Main) {
            toTransition(intents).collect { transition ->
                @Suppress("UNCHECKED_CAST")
                if (transition is Reducer<*>) mutableState.value = (transition as Reducer<S>).reduce(mutableState.value)
                else mutableEffects.emit(transition)
            }
        }
    }

    fun process(intent: Any) {
        intents.tryEmit(intent)
    }
}

package mvi

/** A view model whose state is one object of its own; intents and transitions as in jn.BaseViewModel. */
abstract class BaseViewModel(initialState: Any) : jn.BaseViewModel<Any>(initialState)

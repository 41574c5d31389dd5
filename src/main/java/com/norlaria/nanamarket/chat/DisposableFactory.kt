package com.norlaria.nanamarket.chat

import io.reactivex.disposables.CompositeDisposable

/**
 * Lazy initializer for ChatViewModel's disposable; each call builds a new CompositeDisposable.
 */
internal object DisposableFactory : () -> CompositeDisposable {
    override fun invoke(): CompositeDisposable =
        CompositeDisposable()
}

package com.norlaria.nanamarket.chat

/**
 * Lazy initializer for ChatViewModel's disposable; each call builds a new fh.a_2.
 */
internal object DisposableFactory : () -> fh.a_2 {
    override fun invoke(): fh.a_2 =
        fh.a_2()
}

/*
 * Gives RxJava's CompositeDisposable a shorter name: one container that disposes all the
 * subscriptions it holds at once.
 */
package fh

typealias DisposableBag = io.reactivex.disposables.CompositeDisposable

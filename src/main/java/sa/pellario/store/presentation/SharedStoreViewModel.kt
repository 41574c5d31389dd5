/*
 * Holds one Boolean LiveData signal in an injectable ViewModel, created only when first requested.
 */
package sa.pellario.store.presentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import javax.inject.Inject

class SharedStoreViewModel @Inject constructor() : ViewModel() {
    /**
     * Has no value until one is set, so observers receive nothing before the first post.
     */
    private val _signal by lazy { MutableLiveData<Boolean>() }

    /**
     * Returns the mutable object itself, so any caller can both observe and set it.
     */
    fun getSignal(): MutableLiveData<Boolean> = _signal
}

/*
 * Loads the user's notifications from UserRepository and sends notification status updates,
 * passing the results to the UI through LiveData and ObservableBoolean flags. The init block
 * starts loadData as soon as the model is built. Each Rx chain calls the repository on the io
 * scheduler and delivers on the main thread, where a handler clears showLoading and, only on
 * success, sets showSuccess and publishes the response. Errors go to onErrorLoadData. All
 * subscriptions share one CompositeDisposable, which onCleared disposes.
 */
package com.norlaria.nanamarket.user.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import db.UserRepository
import va.ActionResponse
import model.NotificationListResponse as DataResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@HiltViewModel
class NotificationMainViewModel @Inject constructor(private val mUserRepo: UserRepository) :
    ViewModel() {

    var toggleState = MutableLiveData<Boolean>()
        private set

    var dataResponse = MutableLiveData<DataResponse>()
        private set

    private var actionResponse = MutableLiveData<ActionResponse>()

    private val showContentLayout = ObservableBoolean()
    val showNoInternetLayout = ObservableBoolean()
    val showSuccess = ObservableBoolean()
    val showLoading = ObservableBoolean()

    private val disposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Receives updateNotificationStatus results on the main thread; a response that is not
     * successful only clears the loading flag and is not published.
     */
    fun handleActionResponse(response: ActionResponse) {
        showLoading.set(false)
        if (response.isSuccess()) {
            showSuccess.set(true)
            actionResponse.value = response
        }
    }

    /**
     * Uses value rather than postValue, which LiveData allows only on the main thread; the
     * observeOn in loadData ensures that.
     */
    fun handleDataResponse(response: DataResponse) {
        showLoading.set(false)

        if (response.isSuccess()) {
            showSuccess.set(true)
            dataResponse.value = response
        }
    }

    /**
     * Runs after the property initializers above it, so the LiveData fields exist before the first
     * subscription.
     */
    init {
        loadData()
    }

    fun loadData() {
        disposable.add(
            mUserRepo.getNotifications().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleDataResponse(it)
                }, { onErrorLoadData(it) })
        )
    }

    fun updateNotificationStatus(notification_id: String, status: String) {
        disposable.add(
            mUserRepo.updateNotificationStatus(notification_id, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleActionResponse(it)
                }, { onErrorLoadData(it) })
        )
    }

    override fun onCleared() {
        // Disposing cancels pending repository calls, so no handler runs after the model is
        // cleared.
        disposable.dispose()
        super.onCleared()
    }

    private fun onErrorLoadData(throwable: Throwable?) {
        showLoading.set(false)
    }
}

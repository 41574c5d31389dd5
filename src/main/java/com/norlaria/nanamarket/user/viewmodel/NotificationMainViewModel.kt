package com.norlaria.nanamarket.user.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import db.UserRepository
import va.ActionResponse
import va.DataResponse
import javax.inject.Inject

/**
 * Requests notifications as soon as it is constructed. Both requests share one disposable, which
 * onCleared releases.
 */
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

    private val disposable: fh.a_2 by lazy {
        fh.a_2()
    }

    /**
     * A successful result goes only into the private actionResponse, so outside observers see just
     * showSuccess.
     */
    fun handleActionResponse(response: ActionResponse) {
        showLoading.set(false)
        if (response.isSuccess()) {
            showSuccess.set(true)
            actionResponse.value = response
        }
    }

    /**
     * Loading is cleared whatever the outcome. An unsuccessful response leaves dataResponse and
     * showSuccess as they were.
     */
    fun handleDataResponse(response: DataResponse) {
        showLoading.set(false)

        if (response.isSuccess()) {
            showSuccess.set(true)
            dataResponse.value = response
        }
    }

    init {
        loadData()
    }

    fun loadData() {
        disposable.c(
            mUserRepo.getNotifications().q(sh.a_2.a())
                .i(eh.a_2.a())
                .n({
                    handleDataResponse(it)
                }, { onErrorLoadData(it) })
        )
    }

    fun updateNotificationStatus(notification_id: String, status: String) {
        disposable.c(
            mUserRepo.updateNotificationStatus(notification_id, status)
                .q(sh.a_2.a())
                .i(eh.a_2.a())
                .n({
                    handleActionResponse(it)
                }, { onErrorLoadData(it) })
        )
    }

    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    /**
     * Both requests use this error path. It only ends loading and raises no error flag.
     */
    private fun onErrorLoadData(throwable: Throwable?) {
        showLoading.set(false)
    }
}

/*
 * Holds chat screen state as LiveData: the selected country, the WhatsApp chat settings read from
 * the Firebase realtime database, and a Firebase token. Repository calls run on the RxJava io
 * scheduler and deliver on the main thread, and their subscriptions go into one lazily created
 * CompositeDisposable that onCleared clears. WhatsApp settings arrive in two steps:
 * setWhatsAppReference publishes raw snapshots, and setAllChatSetting turns a snapshot into a
 * WhatsAppSetting or falls back to defaultWhatsAppSetting. Analytics events run on the injected
 * dispatcher with the current user's id.
 */
package com.norlaria.nanamarket.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.norlaria.nanamarket.chat.firebase.model.FirebaseTokenResponse
import com.norlaria.nanamarket_v2.enities.WhatsAppSetting
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import retrofit2.Response
import nana.client.countries.boundaries.model.Country
import nb.SnapshotObservable
import pb.ContactUsOnWhatsAppButtonClickedEventUseCase
import pb.InstantChatScreenLoadedEventUseCase
import locale.LocaleProvider
import xk.CurrentCountryUseCase

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val repository: ChatRepository,
    val getSelectedCountryUseCase: CurrentCountryUseCase,
    private val instantChatScreenLoadedEventUseCase: InstantChatScreenLoadedEventUseCase,
    private val contactUsOnWhatsAppButtonClickedEventUseCase: ContactUsOnWhatsAppButtonClickedEventUseCase,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {
    /**
     * Created on first use; holds the subscriptions made by getFirebaseToken,
     * setWhatsAppReference and setAllMessagesSeen.
     */
    private val disposable: CompositeDisposable by lazy(DisposableFactory)

    /**
     * Set on the main thread to the response body, so it can hold null; failed requests leave it
     * unchanged.
     */
    val firebaseTokenResponse: MutableLiveData<FirebaseTokenResponse> = MutableLiveData()
    private val _currentCountry: MutableLiveData<Country> by lazy(CurrentCountryStoreFactory)
    private val liveDataWhatsAppSetting: MutableLiveData<DataSnapshot> by lazy(DataSnapshotStoreFactory)
    private val _whatsAppSetting: MutableLiveData<WhatsAppSetting> by lazy(WhatsAppSettingStoreFactory)
    /**
     * Fallback published by setAllChatSetting for null, empty or unreadable snapshots; reassign it
     * before that call to change what observers get.
     */
    var defaultWhatsAppSetting = WhatsAppSetting()

    init {
        // Takes only the first emission, so later country changes do not reach currentCountry.
        viewModelScope.launch {
            _currentCountry.value = getSelectedCountryUseCase().first()
        }
    }

    val currentCountry: LiveData<Country>
        get() = _currentCountry
    val whatsAppSetting: LiveData<WhatsAppSetting> get() = _whatsAppSetting
    val getLiveDataWhatsAppSetting: LiveData<DataSnapshot>
        get() = liveDataWhatsAppSetting

    // Waits for the first selected country emitted by the use case before returning.
    fun getCurrentSelectCountry(): Country? {
        var country: Country? = null
        // runBlocking blocks the calling thread until the use case emits; first() throws if the
        // flow completes without emitting.
        runBlocking {
            country = getSelectedCountryUseCase().first()
        }
        return country
    }

    fun getFirebaseToken() {
        // Each call adds a new subscription, so repeated calls run separate requests that each
        // overwrite firebaseTokenResponse.
        val d = repository.getFirebaseToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onFirebaseTokenLoaded, this::onErrorLoadData)

        disposable.add(d)
    }

    fun setAllChatSetting(snapshot: DataSnapshot?) {
        try {

            if (snapshot != null) {
                // A snapshot that exists but has no children, such as a bare value, gets the
                // default instead of being mapped.
                if (snapshot.exists() && snapshot.hasChildren()) {
                    _whatsAppSetting.value =
                        snapshot.getValue(WhatsAppSetting::class.java)
                } else
                    _whatsAppSetting.value = defaultWhatsAppSetting

            } else {
                _whatsAppSetting.value = defaultWhatsAppSetting

            }
        } catch (e: java.lang.Exception) {
            _whatsAppSetting.value = defaultWhatsAppSetting

        }
    }

    fun setWhatsAppReference(remoteDataBase: FirebaseDatabase) {
        // Reads the ChatAppSettings/whatsapp_chat node.
        val reference = remoteDataBase.reference.child("ChatAppSettings")
            .child("whatsapp_chat")
        // Every emitted snapshot replaces the previous LiveData value; each call adds one more
        // subscription to the composite.
        disposable.add(SnapshotObservable(reference)
            .subscribe {
                liveDataWhatsAppSetting.value = it
            })
    }

    fun setAllMessagesSeen(userId: String, chatId: String) {
        val d = repository.setAllMessagesSeen(userId, chatId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onAllMessagesSeenLoaded, this::onErrorLoadData)

        disposable.add(d)
    }

    private fun onAllMessagesSeenLoaded(response: Response<Objects>) {}
    /**
     * Shared error callback for both repository requests; it does nothing, so errors cause no
     * LiveData change.
     */
    private fun onErrorLoadData(e: Throwable) {}

    private fun onFirebaseTokenLoaded(response: Response<FirebaseTokenResponse>) {
        firebaseTokenResponse.value = response.body()
    }

    fun onChatScreenLoaded(source: String?) {
        // Runs on the injected dispatcher; the user id is read when the coroutine runs, not when
        // this method is called.
        viewModelScope.launch(dispatcher) {
            val userId = LocaleProvider.getUserModel().userId

            instantChatScreenLoadedEventUseCase(source, userId)
        }
    }
    fun onWhatsAppClicked(source: String?) {
        viewModelScope.launch(dispatcher) {
            val userId = LocaleProvider.getUserModel().userId

            contactUsOnWhatsAppButtonClickedEventUseCase(source, userId)
        }
    }

    override fun onCleared() {
        // clear() disposes every collected subscription but leaves the composite reusable.
        disposable.clear()
        super.onCleared()
    }

}

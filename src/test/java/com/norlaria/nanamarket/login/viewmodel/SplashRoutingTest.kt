/*
 * Tests LoginViewModel on its own, wired by hand with real repositories and use cases against a
 * local Backend, with no activity involved. viewModel() points the staging base URL at the backend
 * before building Retrofit, so every model it returns talks to that backend. stepFor saves a user
 * model and a login mode in the process-wide LocaleProvider and AppController, builds a fresh
 * model, resolves the step, and idles the main looper before reading navigationStep. The loading
 * tests wait on LiveData values, since the backend's answers arrive asynchronously.
 */
package com.norlaria.nanamarket.login.viewmodel

import addressusecases.GetActiveAddressUseCase
import addressusecases.SetActiveAddressUseCase
import android.content.Context
import android.os.Looper
import av.GetAdvertisingIdInfoUseCase
import backend.Backend
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.login.LoginMode
import cq.AdjustLoginEventUseCase
import db.AddressRepository
import di.NetworkModule
import db.di.AddressModule
import ew.SetUnRatedOrdersUseCase
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import lj.CreateOrUpdateAddressUseCase
import lj.SetActiveAddressModelUseCase
import ll.GetReferralCodeUseCase
import locale.LocaleProvider
import mo.SendUserPhoneNumberToCrashlyticsUseCase
import mo.SetUserIdToCrashlyticsLoggerUseCase
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import r9.AuthRepository
import testing.awaitUntil
import xk.ClearCountriesUseCase
import xk.CountriesRepository
import xk.CurrentCountryUseCase
import xk.FetchCountriesUseCase
import xk.GetCountriesUseCase
import xk.SaveSelectedCountryUseCase
import xx.FetchSystemConfigUseCase

/** The splash's flow in its view model: countries, then the system config, then the step it routes to. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Started for each test instance; its URL is applied only when viewModel() runs, so a test can
     * stop it after a model is built.
     */
    private val backend = Backend().start()

    @After
    fun stopBackend() = backend.stop()

    private fun viewModel(): LoginViewModel {
        // Has to run before provideRetrofit, which is given GetStagingBaseUrlUseCase to find the
        // base URL.
        SetStagingBaseUrlUseCase().execute(backend.url)
        val retrofit = NetworkModule.provideRetrofit(app, GetStagingBaseUrlUseCase())
        val authApi = NetworkModule.provideAuthApi(retrofit)
        val countries = CountriesRepository(NetworkModule.provideCountriesApi(retrofit), app)
        val addresses = AddressRepository(AddressModule.provideAddressApi(retrofit), app)
        // Every argument is a real instance; the advertising, referral, crash-logging and
        // login-event use cases take no repository.
        return LoginViewModel(
            AuthRepository(authApi), app, SetActiveAddressUseCase(addresses), SetUnRatedOrdersUseCase(),
            FetchCountriesUseCase(countries), GetCountriesUseCase(countries), SaveSelectedCountryUseCase(countries),
            CurrentCountryUseCase(countries), GetActiveAddressUseCase(addresses), CreateOrUpdateAddressUseCase(addresses),
            SetActiveAddressModelUseCase(addresses), ClearCountriesUseCase(countries), FetchSystemConfigUseCase(authApi),
            GetAdvertisingIdInfoUseCase(app), GetStagingBaseUrlUseCase(), SetStagingBaseUrlUseCase(), GetReferralCodeUseCase(),
            SetUserIdToCrashlyticsLoggerUseCase(), SendUserPhoneNumberToCrashlyticsUseCase(), AdjustLoginEventUseCase()
        )
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun stepFor(user: UserModel, mode: LoginMode = LoginMode.Normal): Int? {
        LocaleProvider.saveUserModel(user)
        AppController.loginMode = mode
        val model = viewModel()
        // The step comes from the saved user and the login mode; the idle below lets the posted
        // value reach navigationStep before it is read.
        model.resolveNavigationStep(null)
        idle()
        return model.navigationStep.value
    }

    @Test
    fun countriesThenSystemConfigLoadBeforeRouting() {
        val model = viewModel()
        // Starts the chain of loads: countries first, then the system config, whose arrival sets
        // configLoaded.
        model.getAllSupportedCountries()
        awaitUntil { model.configLoaded.value == true }
        assertEquals(true, model.configLoaded.value)
        // The loaded config is cached on AppController, including its address names.
        assertNotNull(AppController.cachedConfig?.constants?.addressNames)
        assertEquals(false, model.networkErrorEvent.value)
    }

    @Test
    fun anUnreachableBackendShowsTheNetworkError() {
        val model = viewModel()
        // The backend is stopped only after the model is built, so the model's requests fail and
        // networkErrorEvent becomes true.
        backend.stop()
        model.getAllSupportedCountries()
        awaitUntil { model.networkErrorEvent.value == true }
        assertEquals(true, model.networkErrorEvent.value)
    }

    @Test
    fun eachUserStateRoutesToItsStep() {
        // The expected numbers are the steps the view model emits: the same empty user gets a
        // different step under LoginMode.Delay, and a device and mobile without an id or token get
        // a different step from a full session.
        assertEquals(8, stepFor(UserModel()))
        assertEquals(4, stepFor(UserModel(), LoginMode.Delay))
        assertEquals(2, stepFor(UserModel(userDeviceId = "d1", userMobile = "501234567")))
        assertEquals(4, stepFor(UserModel(userId = "1001", userToken = "t", userDeviceId = "d1", userMobile = "501234567")))
    }
}

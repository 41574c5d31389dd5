/*
 * Drives the login form from two view models: SignUpViewModel holds the form state and emits
 * one-off effects, and CountriesVM holds the country list. User actions become intents sent to
 * these view models. Authentication, postponement and agreement prompts come back as effects,
 * collected once per view model instance. When a verified number arrives and a stored user exists,
 * the form is replaced by the registration sheet or by an immediate return. The agreements dialog
 * must be accepted before the number is sent, and accepting also sends it.
 */
package loginui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norlaria.nanamarket.R
import completeregistrationui.CompleteRegistrationSheet
import countriescontract.CountriesState
import countriescontract.CountrySelectedIntent
import countriescontract.LoadCountriesIntent
import nana.client.auth.boundaries.model.Auth
import nana.client.countriesPresentation.presentation.CountriesVM
import nana.client.login.SignUpViewModel
import nana.client.userData.boundaries.model.User
import signup.AcceptAgreementsIntent
import signup.CountryOpenedIntent
import signup.InvertLanguageIntent
import signup.MobileNumberSkippedResult
import signup.ShowAgreementsIntent
import signup.ShowAgreementsResult
import signup.SignUpIntent
import signup.SignUpLaterIntent
import signup.SignUpPostponedResult
import signup.SignUpResult
import signup.SignUpViewState
import signup.ValuePropositionViewedIntent
import up.GetUserUseCase

/**
 * The mobile number login: the country (from the supported ones), the number, the terms to accept
 * before it is sent, skip and the language switch. Back from verification with the number, a new
 * user completes the registration here before going home.
 */
@Composable
fun LoginScreen(
    onUserAuthenticated: (Pair<User, Auth>) -> Unit,
    onDefaultReturn: () -> Unit,
    openTermAndConditions: (String) -> Unit,
    openPrivacyPolicy: (String) -> Unit,
    finish: () -> Unit,
    mobileNumber: String?,
    skipUserNeedRegister: Boolean,
    replaceOnboardingImages: Boolean,
) {
    val viewModel: SignUpViewModel = hiltViewModel()
    val countriesViewModel: CountriesVM = hiltViewModel()
    // The view model's state is read as SignUpViewState and must always hold one, or the cast
    // throws on recomposition.
    val state = viewModel.state.collectAsState().value as SignUpViewState
    val countries by countriesViewModel.state.collectAsState()
    // Saved across configuration changes so the agreements dialog stays open after rotation. It is
    // set by the ShowAgreementsResult effect.
    var agreements by rememberSaveable { mutableStateOf(false) }
    // True while the country picker is open, also saved across configuration changes.
    var choosing by rememberSaveable { mutableStateOf(false) }
    val locale = LocalConfiguration.current.locales[0].language
    // Again in each language: a language switch clears the saved countries.
    LaunchedEffect(locale) { countriesViewModel.process(LoadCountriesIntent) }
    // Keyed on the view model, so this runs once per instance. The value proposition view is
    // reported with the language current at that moment, then effects are collected for as long as
    // the screen stays composed.
    LaunchedEffect(viewModel) {
        viewModel.process(ValuePropositionViewedIntent(locale))
        viewModel.effects.collect {
            when (it) {
                is SignUpResult -> onUserAuthenticated(it.result)
                ShowAgreementsResult -> agreements = true
                SignUpPostponedResult, MobileNumberSkippedResult -> onDefaultReturn()
            }
        }
    }
    // Verified: a user without a name completes the registration, any other goes home.
    val user = remember { GetUserUseCase()() }
    // Both a returned number and a stored user are needed. With only the number, the form shows
    // again with the field prefilled.
    if (mobileNumber != null && user != null) {
        if (user.name.isNullOrBlank()) CompleteRegistrationSheet(viewModel = hiltViewModel(), onDone = onDefaultReturn)
        else LaunchedEffect(user) { onDefaultReturn() }
        // Returning here skips the form and both dialogs for this composition.
        return
    }
    // Empty until the state holds a country, in which case the number is sent without a prefix.
    val prefix = state.country?.phonePrefix.orEmpty()
    // Strips the country prefix from a returned number, e.g. prefix +44 and +447700 give 7700. The
    // initial value is computed only once, so a later country change does not strip it again.
    var number by rememberSaveable { mutableStateOf(mobileNumber?.removePrefix(prefix).orEmpty()) }
    // A blank field sends null. Otherwise leading zeros are dropped and the prefix is added, e.g.
    // prefix +44 and field 07700 give +447700.
    fun send() = viewModel.process(SignUpIntent(number.takeIf { it.isNotBlank() }?.let { prefix + it.trimStart('0') }))

    Column(Modifier.padding(16.dp)) {
        Row {
            TextButton(onClick = finish) { Text(stringResource(R.string.login_close)) }
            TextButton(onClick = { viewModel.process(InvertLanguageIntent) }) { Text(stringResource(R.string.login_change_language)) }
        }
        // Tapping the country row tells the view model it was opened, then shows the picker.
        Text(
            state.country?.let { "${it.displayedPhonePrefix} ${it.title}" }.orEmpty(),
            Modifier.clickable { viewModel.process(CountryOpenedIntent); choosing = true }.padding(vertical = 12.dp)
        )
        OutlinedTextField(
            value = number,
            onValueChange = { number = it },
            label = { Text(stringResource(R.string.login_mobile_hint)) },
            placeholder = { Text(state.country?.mobileHint.orEmpty()) },
            modifier = Modifier.fillMaxWidth()
        )
        // phoneError is a string resource id. state.error is shown by its message, or as blank
        // text when it has none.
        state.phoneError?.let { Text(stringResource(it), color = MaterialTheme.colors.error) }
        state.error?.let { Text(it.message.orEmpty(), color = MaterialTheme.colors.error) }
        if (state.loading) CircularProgressIndicator()
        // Disabled while loading so the number cannot be sent twice. Without accepted agreements,
        // a tap asks for them instead of sending.
        Button(
            onClick = { if (state.agreementsAccepted) send() else viewModel.process(ShowAgreementsIntent) },
            enabled = !state.loading,
            modifier = Modifier.fillMaxWidth()
        ) { Text(stringResource(R.string.login_next)) }
        // The view model decides what skipping leads to. Both postponement effects end in
        // onDefaultReturn.
        TextButton(onClick = { viewModel.process(SignUpLaterIntent(skipUserNeedRegister)) }) { Text(stringResource(R.string.login_skip)) }
    }
    // A picked country goes to CountriesVM and the picker closes. The sign-up state's country is
    // not set from here.
    if (choosing) CountriesDialog(countries, onPick = { countriesViewModel.process(CountrySelectedIntent(it)); choosing = false }) { choosing = false }
    if (agreements) {
        // Accepting closes the dialog, records the acceptance and sends the number right away, in
        // that order, so the user does not have to tap next again.
        AlertDialog(
            onDismissRequest = { agreements = false },
            text = {
                Column {
                    Text(stringResource(R.string.login_agreements))
                    // Each link opens only when the country has one; otherwise its button does
                    // nothing.
                    TextButton(onClick = { state.country?.termsOfUse?.let(openTermAndConditions) }) { Text(stringResource(R.string.terms_and_conditions)) }
                    TextButton(onClick = { state.country?.privacyPolicy?.let(openPrivacyPolicy) }) { Text(stringResource(R.string.privacy_policy)) }
                }
            },
            confirmButton = {
                TextButton(onClick = { agreements = false; viewModel.process(AcceptAgreementsIntent); send() }) { Text(stringResource(R.string.login_accept)) }
            }
        )
    }
}

/**
 * Lists every loaded country. While loading, the spinner shows above the list rather than in place
 * of it.
 */
@Composable
private fun CountriesDialog(state: CountriesState, onPick: (nana.client.countries.boundaries.model.Country) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            if (state.loading) CircularProgressIndicator()
            LazyColumn {
                // Each row shows the prefix and title and reports the tapped country through
                // onPick.
                items(state.countries) { country ->
                    Text("${country.displayedPhonePrefix} ${country.title}", Modifier.fillMaxWidth().clickable { onPick(country) }.padding(12.dp))
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.login_close)) } }
    )
}

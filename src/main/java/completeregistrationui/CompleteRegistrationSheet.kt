/*
 * Shows a title, a name field, the view model's error and a spinner, and on the button sends the
 * typed name with the loaded user's picture to the view model. The view model owns loading, error
 * and completion. The typed name lives only here, kept across recreation by rememberSaveable, and
 * onDone runs once the view model's state reports the registration completed.
 */
package completeregistrationui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norlaria.nanamarket.R
import dk.CompleteRegistrationEvent
import nana.client.completeRegistration.domain.useCase.CompleteRegistrationException
import nana.client.completeRegistration.presentation.CompleteRegistrationVM

/** A new user's name, sent to complete the registration; done once the server saved it. */
@Composable
fun CompleteRegistrationSheet(viewModel: CompleteRegistrationVM, onDone: () -> Unit) {
    val state by viewModel.state.collectAsState()
    var name by rememberSaveable { mutableStateOf("") }
    // Keyed on completed, so the effect runs again only when that flag changes, and onDone fires
    // on the change to true rather than on every recomposition.
    LaunchedEffect(state.completed) { if (state.completed) onDone() }
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.complete_registration_title), style = MaterialTheme.typography.h6)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text(stringResource(R.string.first_and_second_name)) },
            modifier = Modifier.fillMaxWidth()
        )
        // The empty-fields case is one object matched by equality and shows a fixed string. A
        // business error shows the server's message, and any other error shows its own message;
        // either is empty when null.
        when (val error = state.error) {
            null -> Unit
            CompleteRegistrationException.EmptyFieldsValidationException -> Text(stringResource(R.string.complete_registration_empty), color = MaterialTheme.colors.error)
            is CompleteRegistrationException.BusinessRegistrationException -> Text(error.errorMessage.orEmpty(), color = MaterialTheme.colors.error)
            else -> Text(error.message.orEmpty(), color = MaterialTheme.colors.error)
        }
        if (state.loading) CircularProgressIndicator()
        // Disabled while loading, so a second tap can't send the event again before the first
        // answer. The picture is null when no user is loaded.
        Button(onClick = { viewModel.process(CompleteRegistrationEvent(name, state.user?.pic)) }, enabled = !state.loading, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.complete_registration_save))
        }
    }
}

/*
 * Shows the mobile-verification screen and forwards every user action to VerifyMobileViewModel as
 * an event. The screen reads the view model's state (mobile, error, loading) to draw itself. A
 * single LaunchedEffect first sends LaunchEvent with the user and auth, then listens for effects
 * and turns them into the caller's navigation callbacks. The typed code is kept locally and also
 * sent to the view model on every change.
 */
package verifyui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norlaria.nanamarket.R
import fq.ExitEffect
import fq.ExitEvent
import fq.LaunchEvent
import fq.LeaveEffect
import fq.LeaveScreenEvent
import fq.NeedHelpEvent
import fq.OpenSupportChatEffect
import fq.OtpCallEvent
import fq.OtpChangedEvent
import fq.OtpSmsEvent
import fq.VerifiedEffect
import nana.client.auth.boundaries.model.Auth
import nana.client.userData.boundaries.model.User
import nana.client.verifyMobile.presentation.VerifyMobileViewModel

/** The code sent to the number: checked once whole; a new one by SMS or call, edit the number, or help from support. */
@Composable
fun VerifyMobileScreen(
    user: User,
    auth: Auth,
    onSuccessVerification: (String?) -> Unit,
    onDefaultReturn: () -> Unit,
    onOpenSupportChat: (String, String) -> Unit,
) {
    val viewModel: VerifyMobileViewModel = hiltViewModel()
    val state by viewModel.state.collectAsState()
    // rememberSaveable keeps the typed code across configuration changes; the view model still
    // receives each edit through OtpChangedEvent.
    var code by rememberSaveable { mutableStateOf("") }
    // Keyed on the view model, so LaunchEvent is sent once per view model instance and not on each
    // recomposition; a new key would restart the block and send it again.
    LaunchedEffect(viewModel) {
        viewModel.process(LaunchEvent(user, auth))
        // collect suspends for as long as the effect runs, so effects are handled until the screen
        // leaves composition.
        viewModel.effects.collect {
            // VerifiedEffect and LeaveEffect both end in onSuccessVerification with the effect's
            // mobile; OpenSupportChatEffect hands over the user id and Firebase token.
            when (it) {
                is VerifiedEffect -> onSuccessVerification(it.mobile)
                is LeaveEffect -> onSuccessVerification(it.mobile)
                ExitEffect -> onDefaultReturn()
                is OpenSupportChatEffect -> onOpenSupportChat(it.userId, it.firebaseToken)
            }
        }
    }
    Column(Modifier.padding(16.dp)) {
        Row {
            TextButton(onClick = { viewModel.process(ExitEvent) }) { Text(stringResource(R.string.login_close)) }
            TextButton(onClick = { viewModel.process(NeedHelpEvent) }) { Text(stringResource(R.string.login_contact_us)) }
        }
        Row {
            // The number comes from state, not from the user argument, so it is whatever the view
            // model has set.
            Text(state.mobile, Modifier.padding(vertical = 12.dp))
            TextButton(onClick = { viewModel.process(LeaveScreenEvent) }) { Text(stringResource(R.string.login_edit_number)) }
        }
        OutlinedTextField(
            value = code,
            onValueChange = { code = it; viewModel.process(OtpChangedEvent(it)) },
            label = { Text(stringResource(R.string.login_activation_code_hint)) },
            modifier = Modifier.fillMaxWidth()
        )
        // Error text is shown only while the state carries one.
        state.error?.let { Text(it, color = MaterialTheme.colors.error) }
        if (state.loading) CircularProgressIndicator()
        // Both resend buttons stay enabled while loading; each one only sends its event.
        TextButton(onClick = { viewModel.process(OtpSmsEvent) }) { Text(stringResource(R.string.login_resend_sms)) }
        TextButton(onClick = { viewModel.process(OtpCallEvent) }) { Text(stringResource(R.string.login_call_me)) }
    }
}

/*
 * Compose screens for loyalty points. Each is driven by its view model's state flow plus a flow of
 * one-off effects, collected in a LaunchedEffect keyed on the view model. LoyaltyPointsScreen
 * sends the report intent on entry. It swaps itself for FrequentQuestionsScreen when the questions
 * effect arrives, until that screen's close effect clears the flag. TotalLoyaltyPointsScreen is a
 * card that sends SegmentEvent each time it becomes visible, and draws nothing while its state is
 * not shown or finished.
 */
package nana.client.loyaltyPoints.presentation.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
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
import com.norlaria.nanamarket.R
import en.AlertFilterIntent
import en.BackEffect
import en.BackIntent
import en.CustomProductAdapter
import en.FetchQuestionsIntent
import en.FrequentQuestionsEffect
import en.FrequentQuestionsIntent
import en.ReportFilterIntent
import gn.ClickEvent
import gn.HomeEvent
import gn.SegmentEvent
import java.time.Instant
import java.time.ZoneId
import nana.client.loyaltyPoints.presentation.FrequentQuestionsVM
import nana.client.loyaltyPoints.presentation.LoyaltyPointsVM
import nana.client.loyaltyPoints.presentation.totalLoyaltyPoints.TotalLoyaltyPointsViewModel

/**
 * Formats epoch milliseconds as an ISO local date in the device's time zone, e.g. 0 gives
 * 1970-01-01 in UTC but 1969-12-31 in zones west of it.
 */
private fun day(millis: Long) = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toString()

@Composable
private fun TitleBar(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(8.dp)) {
        TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
        Text(title, style = MaterialTheme.typography.h6, modifier = Modifier.padding(12.dp))
    }
}

/** The user's points: the total, the exchange rate, when they expire and each award; the frequent questions over it. */
@Composable
fun LoyaltyPointsScreen(viewModel: LoyaltyPointsVM, questionsViewModel: FrequentQuestionsVM, onBack: () -> Unit) {
    // Whether the questions screen replaces the points screen, saved so it stays open across
    // configuration changes.
    var questions by rememberSaveable { mutableStateOf(false) }
    // ReportFilterIntent is sent once per view model instance as the screen opens, before effects
    // are collected. BackEffect leaves the screen.
    LaunchedEffect(viewModel) {
        viewModel.process(ReportFilterIntent)
        viewModel.effects.collect {
            when (it) {
                BackEffect -> onBack()
                FrequentQuestionsEffect -> questions = true
            }
        }
    }
    // The effect above was composed before this return, so it keeps collecting while the questions
    // screen shows and can still receive BackEffect.
    if (questions) {
        FrequentQuestionsScreen(questionsViewModel, onClose = { questions = false })
        return
    }
    // Collected after the early return, so the points state is not observed while the questions
    // screen is up.
    val state by viewModel.state.collectAsState()
    Column {
        TitleBar(stringResource(R.string.loyalty_points_title)) { viewModel.process(BackIntent) }
        if (state.loading) CircularProgressIndicator(Modifier.padding(16.dp))
        // Until a report is present, only the title bar and possibly the spinner show. A missing
        // total reads as 0.
        state.report?.let { report ->
            Text(stringResource(R.string.loyalty_points_balance, report.totalPoints ?: 0), style = MaterialTheme.typography.h4, modifier = Modifier.padding(16.dp))
            report.pointsExchangeRate?.let { Text(stringResource(R.string.loyalty_points_rate, it), Modifier.padding(horizontal = 16.dp)) }
            report.expireLoyalty?.let { Text(stringResource(R.string.loyalty_points_expire_on, it), Modifier.padding(horizontal = 16.dp)) }
            TextButton(onClick = { viewModel.process(FrequentQuestionsIntent) }) { Text(stringResource(R.string.frequent_questions)) }
            LazyColumn {
                // A missing list shows no rows. Each row shows the title and award day on the left
                // and the points on the right.
                items(report.points.orEmpty()) { point ->
                    Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
                        // weight(1f) lets the title column take the remaining width, so the points
                        // text stays at the row's end.
                        Column(Modifier.weight(1f)) {
                            Text(point.title.orEmpty())
                            Text(day(point.awardedDate), style = MaterialTheme.typography.caption)
                        }
                        Text(stringResource(R.string.loyalty_point_row, point.pointsNumber.orEmpty()))
                    }
                }
            }
        }
    }
    // Any error opens the dialog over the screen. Retry sends AlertFilterIntent, while dismissing
    // and the back button both send BackIntent.
    if (state.error != null) {
        AlertDialog(
            onDismissRequest = { viewModel.process(BackIntent) },
            text = { Text(stringResource(R.string.loyalty_points_error)) },
            confirmButton = { TextButton(onClick = { viewModel.process(AlertFilterIntent) }) { Text(stringResource(R.string.retry)) } },
            dismissButton = { TextButton(onClick = { viewModel.process(BackIntent) }) { Text(stringResource(R.string.back)) } }
        )
    }
}

/** The loyalty programme's questions and answers. */
@Composable
fun FrequentQuestionsScreen(viewModel: FrequentQuestionsVM, onClose: () -> Unit) {
    LaunchedEffect(viewModel) {
        viewModel.process(FetchQuestionsIntent)
        // FetchQuestionsIntent is sent once per view model instance. Only the CustomProductAdapter
        // effect closes the questions; any other effect is ignored.
        viewModel.effects.collect { if (it == CustomProductAdapter) onClose() }
    }
    val state by viewModel.state.collectAsState()
    Column {
        TitleBar(stringResource(R.string.frequent_questions)) { viewModel.process(BackIntent) }
        if (state.loading) CircularProgressIndicator(Modifier.padding(16.dp))
        // The error text shows above whatever questions the state still holds rather than
        // replacing them.
        if (state.error != null) Text(stringResource(R.string.frequent_questions_error), Modifier.padding(16.dp))
        LazyColumn {
            items(state.questions) { question ->
                Column(Modifier.padding(16.dp, 8.dp)) {
                    Text(question.title.orEmpty(), style = MaterialTheme.typography.subtitle1)
                    Text(question.description.orEmpty(), style = MaterialTheme.typography.body2)
                }
            }
        }
    }
}

/** The total points card: shown as the remote config says, then folded; a tap goes home. */
@Composable
fun TotalLoyaltyPointsScreen(viewModel: TotalLoyaltyPointsViewModel, onHome: () -> Unit) {
    val state by viewModel.state.collectAsState()
    LaunchedEffect(viewModel) {
        // HomeEvent is the only effect acted on here.
        viewModel.effects.collect { if (it == HomeEvent) onHome() }
    }
    // Keyed on state.show, so SegmentEvent is sent each time the card turns visible, not on every
    // recomposition.
    LaunchedEffect(state.show) {
        if (state.show) viewModel.process(SegmentEvent)
    }
    // Returns before composing anything while hidden or finished, so the card takes no space.
    if (!state.show || state.finished) return
    // The whole card is clickable, and every tap reaches the view model as ClickEvent.
    Column(Modifier.fillMaxWidth().clickable { viewModel.process(ClickEvent) }.padding(16.dp)) {
        if (state.loading) CircularProgressIndicator()
        // The total appears only once points are present, even though the text reads state.total.
        if (state.points != null) Text(stringResource(R.string.total_loyalty_points, state.total), style = MaterialTheme.typography.h5)
        // When expanded, each point is listed with its number followed by its title.
        if (state.expanded) state.points?.forEach { Text(stringResource(R.string.loyalty_point_row, it.pointsNumber.orEmpty()) + "  " + it.title.orEmpty()) }
        Spacer(Modifier.padding(4.dp))
    }
}

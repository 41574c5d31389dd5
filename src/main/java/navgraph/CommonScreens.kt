package navgraph

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import nana.client.loyaltyPoints.presentation.ui.LoyaltyPointsScreen
import nana.client.loyaltyPoints.presentation.ui.TotalLoyaltyPointsScreen

/** The screens other parts of the app open by route: the loyalty points and the total points card. */
fun NavGraphBuilder.addCommonScreens(onBack: () -> Unit) {
    composable("loyaltyPoints") {
        LoyaltyPointsScreen(viewModel = hiltViewModel(), questionsViewModel = hiltViewModel(), onBack = onBack)
    }
    composable("totalLoyaltyPoints") {
        TotalLoyaltyPointsScreen(viewModel = hiltViewModel(), onHome = onBack)
    }
}

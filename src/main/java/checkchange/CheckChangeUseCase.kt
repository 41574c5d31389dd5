package checkchange

import changeoptions.ReplacementListItem
import com.norlaria.nanamarket.AppController
import javax.inject.Inject

/** What the shopper may do when a product is missing and the user can't be reached: the system config's choices. */
class CheckChangeUseCase @Inject constructor() {
    suspend operator fun invoke(): List<ReplacementListItem>? = AppController.cachedConfig?.replacementTypes
}

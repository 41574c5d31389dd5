/*
 * Sets a placeholder address as the active one, built from fixed apartment and address-type
 * markers with the localized current-location text in the floor field, through the use case taken
 * from the view model.
 */
package sa.pellario.home.presentation

import models.AddressModel
import com.norlaria.nanamarket.R
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<HomeEffect>.setActiveAddress(viewModel: HomeViewModel) {

    val setActiveAddressModel = viewModel.getSetActiveAddressModelUseCase()
    
    // Get current location string for placeholder
    val currentLocationString = viewModel.getString(R.string.current_location, "")

    val addressModel = AddressModel(
        apartment = "TEMP_USER_ADDRESS",
        addressType = "physical_location",
        floor = currentLocationString
    )
    
    setActiveAddressModel.invoke(addressModel)
}

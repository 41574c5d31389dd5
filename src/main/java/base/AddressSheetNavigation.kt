package base

import addressitems.LocationItemModel
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.view.AddressAdapter
import com.norlaria.nanamarket.address.view.userAddressesFragment.AllUserAddressesBottomSheet
import com.norlaria.nanamarket.map.AddressMapsActivity
import maps.MapProvider
import utils.ActivationKeys

/**
 * What the address sheet does with its view model's results and where its rows lead.
 */
object AddressSheetNavigation {

    /** One row per kind, the current-location row first. */
    fun addressListObserver(sheet: AllUserAddressesBottomSheet) = Observer<ArrayList<Address>> { list ->
        sheet.allAvailableAddresses = sheet.addressesViewModel.groupAddressesByType(list)
        sheet.actualUserAddresses = ArrayList(list.filter { it.addressId != null })
        val current = sheet.allAvailableAddresses[ActivationKeys.CURRENT_LOCATION]
        val rows = sheet.allAvailableAddresses.filterKeys { it != ActivationKeys.CURRENT_LOCATION }.values.toList()
        sheet.addressAdapter = AddressAdapter(current?.let { LocationItemModel(it) }, rows, sheet.addressListener)
        sheet.binding.addressesList.adapter = sheet.addressAdapter
    }

    /** The result the sheet's host hears when an address was chosen and the sheet closes. */
    const val ADDRESS_CHOSEN = "address_chosen"

    fun navigateBackObserver(sheet: AllUserAddressesBottomSheet) = Observer<Boolean> { back ->
        if (back == true) {
            sheet.parentFragmentManager.setFragmentResult(ADDRESS_CHOSEN, Bundle.EMPTY)
            sheet.dismiss()
        }
    }

    /** An address the checkout store does not deliver to. */
    fun addressResultObserver(sheet: AllUserAddressesBottomSheet) = Observer<Address> {
        Toast.makeText(sheet.requireContext(), R.string.out_of_coverage_area, Toast.LENGTH_SHORT).show()
    }

    fun loadingObserver(sheet: AllUserAddressesBottomSheet) = Observer<Boolean> { loading ->
        sheet.addressesViewModel.showLoading.set(loading == true)
    }

    /** An address was deleted: the list is loaded again. */
    fun selectedAddressObserver(sheet: AllUserAddressesBottomSheet) = Observer<Address> {
        sheet.addressesViewModel.loadAddresses()
    }

    /** The current location was saved; a supported one is chosen. */
    fun addressUpdateResultObserver(sheet: AllUserAddressesBottomSheet) = Observer<Address> { address ->
        sheet.allAvailableAddresses[ActivationKeys.CURRENT_LOCATION] = address
        if (address.isSupported == 1) sheet.addressListener.onAddressChosen(address)
        else Toast.makeText(sheet.requireContext(), R.string.out_of_coverage_area, Toast.LENGTH_SHORT).show()
    }

    fun openAddress(sheet: AllUserAddressesBottomSheet, addressId: String) {
        sheet.startActivity(
            Intent(sheet.requireContext(), AddressMapsActivity::class.java)
                .putExtra(ActivationKeys.HAS_ADDRESS, true)
                .putExtra("addressId", addressId)
        )
    }

    fun openEditAddress(sheet: AllUserAddressesBottomSheet, address: Address) {
        sheet.startActivity(
            Intent(sheet.requireContext(), MapProvider.addressMapsActivity())
                .putExtra(ActivationKeys.HAS_ADDRESS, true)
                .putExtra("addressId", address.addressId)
        )
    }

    /** Without an address the app cannot go on, so leaving the sheet closes the screen under it. */
    fun handleBackWithoutAddress(sheet: AllUserAddressesBottomSheet) {
        sheet.requireActivity().finish()
    }
}

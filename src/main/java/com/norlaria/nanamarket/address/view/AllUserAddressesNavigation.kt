package com.norlaria.nanamarket.address.view

import addressitems.LocationItemModel
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import maps.MapProvider
import utils.ActivationKeys

// What the addresses screen does with its view model's results, as the address sheet does (base.AddressSheetNavigation).

/** One row per kind, the current-location row first. */
fun addressListObserver(screen: AllUserAddressesActivity) = Observer<ArrayList<Address>> { list ->
    screen.allAvailableAddresses = screen.viewModel.groupAddressesByType(list)
    screen.actualUserAddresses = ArrayList(list.filter { it.addressId != null })
    val current = screen.allAvailableAddresses[ActivationKeys.CURRENT_LOCATION]
    val rows = screen.allAvailableAddresses.filterKeys { it != ActivationKeys.CURRENT_LOCATION }.values.toList()
    screen.addressAdapter = AddressAdapter(current?.let { LocationItemModel(it) }, rows, screen.addressListener)
    screen.binding.addressesList.adapter = screen.addressAdapter
}

fun navigateBackObserver(screen: AllUserAddressesActivity) = Observer<Boolean> { back ->
    if (back == true) screen.finish()
}

/** An address the checkout store does not deliver to. */
fun addressResultObserver(screen: AllUserAddressesActivity) = Observer<Address> {
    Toast.makeText(screen, R.string.out_of_coverage_area, Toast.LENGTH_SHORT).show()
}

fun loadingObserver(screen: AllUserAddressesActivity) = Observer<Boolean> { loading ->
    screen.viewModel.showLoading.set(loading == true)
}

/** An address was deleted: the list is loaded again. */
fun selectedAddressObserver(screen: AllUserAddressesActivity) = Observer<Address> {
    screen.viewModel.loadAddresses()
}

/** The current location was saved; a supported one is chosen. */
fun addressUpdateObserver(screen: AllUserAddressesActivity) = Observer<Address> { address ->
    screen.allAvailableAddresses[ActivationKeys.CURRENT_LOCATION] = address
    if (address.isSupported == 1) screen.addressListener.onAddressChosen(address)
    else Toast.makeText(screen, R.string.out_of_coverage_area, Toast.LENGTH_SHORT).show()
}

fun copyText(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}

/** The address opened in the build's picker to be edited (HAS_ADDRESS is the picker's IntentExtras.IS_EDIT_ADDRESS). */
fun editAddress(screen: AllUserAddressesActivity, address: Address) {
    screen.startActivity(
        Intent(screen, MapProvider.addressMapsActivity())
            .putExtra(ActivationKeys.HAS_ADDRESS, true)
            .putExtra("addressId", address.addressId)
    )
}

/** Leaving with no address: the user is asked to choose one first. */
fun showDeleteAddressPrompt(screen: AllUserAddressesActivity) {
    AlertDialog.Builder(screen).setMessage(R.string.choose_address_to_continue)
        .setPositiveButton(android.R.string.ok, null).show()
}

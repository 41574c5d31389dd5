/*
 * Shows the countries from the fragment arguments as an AlertDialog list and, on a tap, writes the
 * chosen country into the hosting MobileNumberActivity's view model and saves it.
 */
package com.norlaria.nanamarket.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import nana.client.countries.boundaries.model.Country

/** Lists the countries passed in "COUNTRIES_EXTRA"; the one picked becomes the login's country. */
class ChooseCountryFragment : DialogFragment() {

    /**
     * The untyped getParcelableArrayList overload is deprecated on newer API levels.
     */
    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the extra is missing, the list is empty rather than failing.
        val countries = requireArguments().getParcelableArrayList<Country>("COUNTRIES_EXTRA").orEmpty()
        return AlertDialog.Builder(requireContext())
            .setItems(countries.map { it.title }.toTypedArray()) { _, which ->
                val viewModel = (requireActivity() as MobileNumberActivity).viewModel
                // Items were built from countries in the same order, so which indexes the same
                // country.
                viewModel.selectedCountry.value = countries[which]
                viewModel.saveSelectedCountry(countries[which])
            }
            .create()
    }
}

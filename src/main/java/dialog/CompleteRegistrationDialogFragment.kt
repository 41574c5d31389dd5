/*
 * Shows a two-button dialog built with DialogBuilder. The positive button starts
 * CompleteRegistrationActivity and then closes the dialog, while the negative one only closes it.
 */
package dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.norlaria.nanamarket.DialogBuilder
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.login.CompleteRegistrationActivity

/** Asks a user who placed an order to complete the registration; its action opens the registration. */
class CompleteRegistrationDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = DialogBuilder(requireContext())
        .setTitle(getString(R.string.complete_registration_title))
        .setMessage(getString(R.string.complete_registration_message))
        .setPositiveText(getString(R.string.complete_registration_action))
        .setNegativeText(getString(R.string.later))
        .setOnPositiveClick {
            // requireContext throws if the fragment is no longer attached when the button is
            // pressed.
            startActivity(Intent(requireContext(), CompleteRegistrationActivity::class.java))
            dismiss()
        }
        .setOnNegativeClick { dismiss() }
        .build()
}

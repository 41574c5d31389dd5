package registration

import com.norlaria.nanamarket.AppController
import javax.inject.Inject

/** Whether the user has been through the complete-registration step, kept in the preferences. */
class SetCompleteRegistrationStatusUseCase @Inject constructor() {
    fun execute(completed: Boolean) =
        AppController.preferences.edit().putBoolean(KEY, completed).apply()

    companion object {
        const val KEY = "COMPLETE_REGISTRATION_STATUS"
    }
}

package wa

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.CustomerSupportActivity
import com.norlaria.nanamarket.user.view.InviteFriendsReferralActivity
import com.norlaria.nanamarket.user.view.NotificationSettingsActivity
import com.norlaria.nanamarket.user.view.UserProfileActivity
import com.norlaria.nanamarket_v2.presentation.announcements.AnnouncementsActivity
import com.norlaria.nanamarket_v2.presentation.helpcenter.HelpCenterActivity
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import locale.LocaleProvider

/** Where each item of the profile hub (fragment_profile_user_setting) leads. */
object ProfileNavigator {
    /** The bell: the notification settings. */
    fun navigateFromTopIcon(fragment: Fragment) = open(fragment, Intent(fragment.requireContext(), NotificationSettingsActivity::class.java))

    /** The user's photo: edit the profile. */
    fun navigateFromImage(fragment: Fragment) = navigateFromFirstLinearItem(fragment)

    /** My profile. */
    fun navigateFromFirstLinearItem(fragment: Fragment) = open(fragment, Intent(fragment.requireContext(), UserProfileActivity::class.java))

    /** Notifications. */
    fun navigateFromSecondLinearItem(fragment: Fragment) = navigateFromTopIcon(fragment)

    /** Invite friends. */
    fun navigateFromThirdLinearItem(fragment: Fragment) = open(fragment, Intent(fragment.requireContext(), InviteFriendsReferralActivity::class.java))

    /** Language. */
    fun navigateFromFourthLinearItem(fragment: Fragment) = fragment.findNavController().navigate(R.id.languageFragment)

    /** The help center (and the contact-us item). */
    fun navigateFromRelativeItem(fragment: Fragment) =
        open(fragment, Intent(fragment.requireContext(), HelpCenterActivity::class.java).putExtra("source", "profile"))

    /** Announcements. */
    fun navigateFromSecondRelativeItem(fragment: Fragment) = open(fragment, Intent(fragment.requireContext(), AnnouncementsActivity::class.java))

    /** About the app. */
    fun navigateFromThirdRelativeItem(fragment: Fragment) = fragment.findNavController().navigate(R.id.aboutAppFragment)

    /** Chat with support. */
    fun navigateFromFifthRelativeItem(fragment: Fragment) =
        open(fragment, CustomerSupportActivity.getStartIntent(fragment.requireContext(), LocaleProvider.getUserModel().userId, false))

    /** Log out: the hub's view model ends the session, and the hub handles its result. */
    fun navigateFromButton(fragment: Fragment) = ViewModelProvider(fragment)[MainUserViewModel::class.java].logout()

    private fun open(fragment: Fragment, intent: Intent) = fragment.startActivity(intent)
}

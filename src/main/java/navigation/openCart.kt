/*
 * Starts the carts activity from the calling one, adding no extras or flags.
 */
package navigation

import android.app.Activity
import android.content.Intent
import com.norlaria.nanamarket.lists.view.AllUserListsActivity

/** Opens the user's carts. */
fun Activity.openCart() {
    startActivity(Intent(this, AllUserListsActivity::class.java))
}

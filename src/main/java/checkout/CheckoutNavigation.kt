package checkout

import android.app.Activity
import android.content.Intent
import com.norlaria.nanamarket.lists.view.AllUserListsActivity

/** The cart bar's checkout: the carts screen, where each store's cart goes to checkout. */
fun Activity.openCheckout() = startActivity(Intent(this, AllUserListsActivity::class.java))

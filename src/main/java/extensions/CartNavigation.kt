package extensions

import android.content.Context
import android.content.Intent
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import sa.pellario.core.exception.Failure
import sa.pellario.store.domain.entity.StoreEntity

/** Opens the carts screen from a store's screen; source names that screen. */
fun Context.openCart(store: StoreEntity, source: String) = startActivity(
    Intent(this, AllUserListsActivity::class.java).putExtra("STORE_ID", store.id).putExtra("source", source)
)

/** A failure as the log tells it. */
fun describeFailure(failure: Failure): String = when (failure) {
    Failure.NetworkConnection -> "No connection to the server"
    is Failure.ServerError -> "Server error ${failure.code}: ${failure.message}"
}

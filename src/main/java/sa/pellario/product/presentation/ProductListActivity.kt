/*
 * Hosts a navigation graph and hands the launching intent's "store" and "category" parcelables to
 * it as start-destination arguments; a missing extra is passed on as null.
 */
package sa.pellario.product.presentation

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.norlaria.nanamarket.CoreActivity
import com.norlaria.nanamarket.R

class ProductListActivity : CoreActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_product_list)

		val bundle = Bundle().apply {
			putParcelable("store", intent.getParcelableExtra("store"))
			putParcelable("category", intent.getParcelableExtra("category"))
		}

		// setGraph must follow setContentView, because the NavHostFragment is looked up in the
		// inflated layout.
		getNavController().setGraph(R.navigation.nav_graph, bundle)
	}

	private fun getNavController(): NavController {
		val navHostFragment =
			(supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
		return navHostFragment.navController
	}
}

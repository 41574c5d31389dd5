/*
 * Hosts the favourites navigation graph and chooses its first screen from the intent action.
 * onCreate sets the layout that contains the host_nav navigation host, then replaces that host's
 * graph with a freshly inflated favouirte_graph. The start destination of that graph matches
 * ACTION_FAVOURITE, ACTION_PAST or ACTION_RECOMMENDED. A missing or unknown action leaves the
 * graph that the layout set up. Back presses add an exit animation whose direction depends on
 * whether the locale is Arabic.
 */
package com.norlaria.nanamarket.favourite.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavGraph
import androidx.navigation.Navigation
import com.norlaria.nanamarket.R
import dagger.hilt.android.AndroidEntryPoint
import locale.LocaleProvider
import utils.ActivationKeys

@AndroidEntryPoint(AppCompatActivity::class)
class FavouritePastActivity : Hilt_FavouritePastActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favouirte_past)
        // A null action or one matching none of the three keys causes no navigation change.
        if (intent.action != null) {
            val action = intent.action
            if (action == ActivationKeys.ACTION_FAVOURITE) {
                navigateToDestination(R.id.FavouriteFragment)
            } else if (action == ActivationKeys.ACTION_PAST) {
                navigateToDestination(R.id.PastFragment)
            } else if (action == ActivationKeys.ACTION_RECOMMENDED) {
                navigateToDestination(R.id.RecommendedProductsFragment)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Arabic slides the screen out to the left and other languages to the right; the
        // transition is set after super.onBackPressed so it applies to the transition that call
        // starts.
        if (LocaleProvider.currentLocale().language == "ar") {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_left)
        } else {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
        }
    }

    private fun navigateToDestination(directionId:Int) {
        val navController = Navigation.findNavController(this,R.id.host_nav)
        val navGraph= createNavGraph(directionId)
        // setGraph replaces the whole graph, so the chosen destination becomes the root of the
        // back stack, with no start arguments.
        navController.setGraph(navGraph, null)

    }

    /**
     * The start destination must be set on the inflated graph before it is passed to setGraph,
     * because the controller navigates to the start as soon as the graph is set.
     */
    private fun createNavGraph(directionId:Int): NavGraph {
        val navController = Navigation.findNavController(this, R.id.host_nav)

        val navInflater = navController.navInflater
        val graph = navInflater.inflate(R.navigation.favouirte_graph)
        graph.setStartDestination(directionId)
        return graph
    }
}

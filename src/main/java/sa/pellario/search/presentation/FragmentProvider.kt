/*
 * Wraps one fixed fragment as a function that returns that same instance on every call.
 */
package sa.pellario.search.presentation

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment : Fragment) : () -> Fragment {
    override operator fun invoke() : Fragment = fragment
}

/*
 * Supplies the hosting activity's default view model factory; through requireActivity, it throws
 * when the fragment is detached.
 */
package sa.pellario.home.presentation

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {

  override operator fun invoke(): ViewModelProvider.Factory {
    return fragment.requireActivity().defaultViewModelProviderFactory
  }
}

/*
 * Supplies the hosting activity's view model store, which scopes the resulting view models to the
 * activity rather than to the fragment.
 */
package sa.pellario.home.presentation

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {

  override operator fun invoke(): ViewModelStore {
    return fragment.requireActivity().viewModelStore
  }
}

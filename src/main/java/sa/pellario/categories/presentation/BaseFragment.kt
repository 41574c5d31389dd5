package sa.pellario.categories.presentation

import com.norlaria.nanamarket.CoreFragment

/** A traced screen that names itself. */
abstract class BaseFragment : CoreFragment() {
    abstract fun screenName(): String
}

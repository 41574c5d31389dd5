package sa.pellario.search.presentation

import androidx.fragment.app.Fragment

/** A screen of the search; its name is the one the screen's events carry. */
abstract class BaseSearchFragment : Fragment() {
    abstract fun getScreenName(): String
}

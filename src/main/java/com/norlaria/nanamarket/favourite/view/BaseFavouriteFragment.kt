package com.norlaria.nanamarket.favourite.view

import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/** The favourite, past-order and recommended lists: each registers on the bus in onCreate, and leaves it here. */
abstract class BaseFavouriteFragment : Fragment() {
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}

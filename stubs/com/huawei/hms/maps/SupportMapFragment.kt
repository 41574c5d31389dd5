// Stand-in for Huawei Map Kit's SupportMapFragment (com.huawei.hms:maps): an empty fragment whose map is ready once it has a view, told on the main thread.
package com.huawei.hms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val map = HuaweiMap()
    private val pending = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pending.forEach { callback -> view.post { callback.onMapReady(map) } }
        pending.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) view!!.post { callback.onMapReady(map) } else pending += callback
    }
}

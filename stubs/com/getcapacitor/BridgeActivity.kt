// Stand-in for Capacitor's BridgeActivity (com.capacitorjs:core); Q: the config, O: the bridge, M0: load (build the bridge and show its web view).
package com.getcapacitor

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BridgeActivity : AppCompatActivity() {
    @JvmField
    protected var Q: CapConfig? = null

    @JvmField
    protected var O: Bridge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        M0()
    }

    open fun M0() {
        val bridge = Bridge.Builder(this).e(Q).c()
        O = bridge
        bridge.N()
        setContentView(bridge.K())
    }
}

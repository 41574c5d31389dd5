// Stand-in for Capacitor's JSObject (com.capacitorjs:core); its members keep the names the glue calls (k, m: put).
package com.getcapacitor

import org.json.JSONObject

class JSObject : JSONObject() {
    fun k(key: String, value: String?) = apply { put(key, value) }

    fun m(key: String, value: Any?) = apply { put(key, value) }
}

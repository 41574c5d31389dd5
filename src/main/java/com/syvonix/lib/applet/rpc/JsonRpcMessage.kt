/*
 * Holds one RPC message as four nullable, JsonField-annotated public fields; isResponse reports
 * whether id was non-null when it was first read.
 */
package com.syvonix.lib.applet.rpc

import com.syvonix.lib.applet.debug.protocol.message.RpcMessage
import com.syvonix.lib.applet.debug.json.annotation.JsonField
import org.json.JSONObject

class JsonRpcMessage : RpcMessage {

    /**
     * Any non-null id, zero included, makes isResponse true.
     */
    @JvmField
    @JsonField
    var id: Int? = null

    @JvmField
    @JsonField
    var method: String? = null

    @JvmField
    @JsonField
    var params: JSONObject? = null

    @JvmField
    @JsonField
    var result: JSONObject? = null

    // Evaluated once, on first access
    val isResponse: Boolean by lazy { id != null }

}

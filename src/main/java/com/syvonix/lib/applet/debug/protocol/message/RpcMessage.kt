package com.syvonix.lib.applet.debug.protocol.message

/**
 * A message of the debugging protocol; its [com.syvonix.lib.applet.debug.json.annotation.JsonField] fields are its JSON.
 */
interface RpcMessage

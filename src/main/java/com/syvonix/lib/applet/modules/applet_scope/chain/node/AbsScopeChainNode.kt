/*
 * Base for chain nodes, where each node's process either hands the param to nextNode or ends the
 * request through the param's callback.
 */
package com.syvonix.lib.applet.modules.applet_scope.chain.node

import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainParam
import com.syvonix.lib.applet.modules.applet_scope.chain.ScopeRequestChainResult

abstract class AbsScopeChainNode {

    var nextNode: AbsScopeChainNode? = null
        // 已有下一节点时，追加到链尾
        internal set(value) {
            // A set on an already linked node recurses through each later node's setter until it
            // reaches one with no next node.
            val node = field
            if (node == null) {
                field = value
            } else {
                node.nextNode = value
            }
        }

    abstract fun process(param: ScopeRequestChainParam)

    fun callbackOrNext(param: ScopeRequestChainParam, result: ScopeRequestChainResult) {
        // process returns Unit, so the elvis branch runs only when there is no next node, and
        // result is then delivered as the final answer.
        nextNode?.process(param)
            ?: param.chainCallback?.onRequestDone(result)
    }
}

/*
 * Builds a singly linked chain of nodes and starts a request at its head, where each node decides
 * whether to pass the request on or finish it.
 */
package com.syvonix.lib.applet.modules.applet_scope.chain

import com.syvonix.lib.applet.modules.applet_scope.chain.node.AbsScopeChainNode

class ScopeRequestChainProcessor {

    private var firstNode: AbsScopeChainNode? = null

    /**
     * 添加一个链节点
     */
    fun addNode(node: AbsScopeChainNode) {
        val first = firstNode
        if (first == null) {
            firstNode = node
        } else {
            // The nextNode setter walks to the tail, so nodes run in the order they were added.
            first.nextNode = node
        }
    }

    fun start(param: ScopeRequestChainParam) {
        // With no nodes added, nothing runs and no callback fires.
        firstNode?.process(param)
    }
}

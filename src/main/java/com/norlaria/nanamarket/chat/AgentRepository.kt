/*
 * Looks up a staff profile by id under the chat database's users node and reports it through
 * AgentCallback. A missing id, an absent or unreadable record, or a failed read each reach
 * onFailed; otherwise onSuccess gets the agent.
 */
package com.norlaria.nanamarket.chat

import com.google.firebase.database.FirebaseDatabase
import com.norlaria.nanamarket.chat.firebase.model.ChatAgent

interface AgentCallback {
    fun onSuccess(agent: ChatAgent)
    fun onFailed(errorMessage: String)
}

/** Staff profiles, kept in the chat database under users/<id>. */
object AgentRepository {
    /** An agent with no name of its own gets [defaultName]. */
    @JvmStatic
    fun getAgentDataFromFireBase(agentId: String?, defaultName: String, callback: AgentCallback, database: FirebaseDatabase) {
        // A null or empty id fails at once, before any database read; the return only ends the
        // method after the callback.
        if (agentId.isNullOrEmpty()) return callback.onFailed("No sender")
        database.getReference("users").child(agentId).get()
            .addOnSuccessListener { snapshot ->
                val agent = runCatching { snapshot?.getValue(ChatAgent::class.java) }.getOrNull()
                // runCatching turns a snapshot that cannot map onto ChatAgent into null, so it is
                // reported the same way as a missing record.
                if (agent == null) {
                    callback.onFailed("No agent $agentId")
                } else {
                    // The fetched agent is changed in place, so onSuccess always receives a
                    // non-empty full_name.
                    if (agent.full_name.isNullOrEmpty()) agent.full_name = defaultName
                    callback.onSuccess(agent)
                }
            }
            .addOnFailureListener { callback.onFailed(it.message ?: it.toString()) }
    }
}

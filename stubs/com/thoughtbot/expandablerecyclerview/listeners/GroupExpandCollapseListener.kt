// Stand-in for thoughtbot's GroupExpandCollapseListener (com.thoughtbot:expandablerecyclerview).
package com.thoughtbot.expandablerecyclerview.listeners

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

interface GroupExpandCollapseListener {
    fun onGroupExpanded(group: ExpandableGroup<*>)
    fun onGroupCollapsed(group: ExpandableGroup<*>)
}

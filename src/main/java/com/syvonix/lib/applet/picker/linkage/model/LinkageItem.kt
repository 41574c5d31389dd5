/*
 * Tree node for linkage pickers: a name, its child items and two indices.
 */
package com.syvonix.lib.applet.picker.linkage.model

class LinkageItem(
    val name: String,
    val subLevelList: MutableList<LinkageItem> = mutableListOf(),
    var currentIndex: Int = -1,
    var initialIndex: Int = -1
)

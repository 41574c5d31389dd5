// Stand-in for thoughtbot's ExpandableGroup (com.thoughtbot:expandablerecyclerview).
package com.thoughtbot.expandablerecyclerview.models

open class ExpandableGroup<T>(val title: String?, val items: List<T>)

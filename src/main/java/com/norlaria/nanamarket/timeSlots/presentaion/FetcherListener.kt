/*
 * Lets a caller be told when a fetch begins and ends.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

interface FetcherListener {
    fun beginFetching()
    fun doneFetching()
}

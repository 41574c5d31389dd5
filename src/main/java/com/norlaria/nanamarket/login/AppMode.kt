/*
 * Declares three plain enum constants, Normal, Delay and Instant, with no other members.
 */
package com.norlaria.nanamarket.login

enum class AppMode { Normal, Delay, Instant }

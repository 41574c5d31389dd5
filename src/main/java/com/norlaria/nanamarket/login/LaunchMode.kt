package com.norlaria.nanamarket.login

/** How the app starts for a new user: Delay keeps the splash open and skips the address step. */
enum class LaunchMode { Normal, Delay }

package com.norlaria.nanamarket.login

/** When login is asked for: at once (Normal), at the first order (Delay) or after browsing (Instant). */
enum class LoginMode { Normal, Delay, Instant }

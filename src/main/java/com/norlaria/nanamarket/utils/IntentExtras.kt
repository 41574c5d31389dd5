package com.norlaria.nanamarket.utils

/** Values the screens hand on to each other. */
object IntentExtras {
    /** The language picked on the mobile number screen. */
    var choosedLanguage: String = "en"
}

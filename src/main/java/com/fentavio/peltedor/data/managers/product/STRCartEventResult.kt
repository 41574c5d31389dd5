package com.fentavio.peltedor.data.managers.product

/** Why the app refused a cart change; the product sheet shows the message. */
class STRCartEventResult(val message: String?)

package jj

/** Whether the stores deliver to a point. */
class AddressSupport(val isSupported: Boolean)

package multicart

/** A checkout of several stores' carts together. */
class MultiCartCheckout

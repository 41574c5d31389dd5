package pv

/** Asks for the reasons an order can be cancelled for; they are the same for every order. */
class CancelOptionsParams

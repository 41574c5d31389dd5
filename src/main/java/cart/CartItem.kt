package cart

/** An item of a shopping list or cart. */
class CartItem

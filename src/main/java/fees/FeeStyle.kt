package fees

/** How a fee line of the order's pricing details is shown. */
class FeeStyle

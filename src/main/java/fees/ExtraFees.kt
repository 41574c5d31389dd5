package fees

/** The extra fees of a pre-order. */
class ExtraFees

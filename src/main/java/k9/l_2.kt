package k9

/** Told when a bridge's visibility change is done. */
interface l_2

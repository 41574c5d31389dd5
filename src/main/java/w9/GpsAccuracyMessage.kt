package w9

/** A message shown for one GPS accuracy level, keyed by that level. */
class GpsAccuracyMessage(val key: String, val title: String?, val message: String?)

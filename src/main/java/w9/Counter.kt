package w9

/** The colour schema of the app and of the current store; a new one holds the defaults. */
class Counter {
    fun primaryColor() = "#2E7D32"
}

/*
 * Location services on, off, or the check failing with its error.
 */
package lw

sealed class LocationAvailability {
    object Enabled : LocationAvailability()
    object Disabled : LocationAvailability()
    class Failure(val error: Throwable) : LocationAvailability()
}

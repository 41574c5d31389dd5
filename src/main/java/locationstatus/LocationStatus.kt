package locationstatus

/**
 * State of the current-location row while the device position is looked up.
 */
enum class LocationStatus {
    ADDRESS_SEARCH_PROCESS,
    GPS_NOT_ACTIVATED
}

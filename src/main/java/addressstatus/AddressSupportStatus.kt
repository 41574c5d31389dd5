package addressstatus

/** Whether a store delivers to the checkout's address. */
enum class AddressSupportStatus { ADDRESS_SUPPORTED, ADDRESS_NOT_SUPPORTED }

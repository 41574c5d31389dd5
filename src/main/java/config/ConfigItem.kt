package config

/** A named entry of the system config's constants, such as an address kind and its title. */
class ConfigItem(val key: String, val title: String?) {
    /** The form the provider map pickers seed their default entry with (addressnames/titles.AddressName). */
    constructor(key: String, description: String?, icon: String?, selectedIcon: String?, title: String?) : this(key, title)
}

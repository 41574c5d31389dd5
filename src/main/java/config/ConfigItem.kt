package config

/** A named entry of the system config's constants, such as an address kind and its title. */
class ConfigItem(val key: String, val title: String?)

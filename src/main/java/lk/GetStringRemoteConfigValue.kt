package lk

import remoteconfig.GetStringRemoteConfig

/** The total loyalty points card's variant: "B" shows it. */
fun GetStringRemoteConfig.getStringRemoteConfigValue(): String = this("total_loyalty_points_variant")

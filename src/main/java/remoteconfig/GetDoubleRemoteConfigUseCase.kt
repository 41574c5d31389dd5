package remoteconfig

/** The remote config's default distance, which decides whether "Grocery Modern" stores are searched by branch. */
suspend fun getDoubleValue(useCase: GetDoubleRemoteConfigUseCase): Double = useCase("default_distance")

/** The least store rating that category pages send with their searches; -1 sends none. */
suspend fun getRatingRemoteConfig(useCase: GetDoubleRemoteConfigUseCase): Double = useCase("default_store_rate")

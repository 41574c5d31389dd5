package remoteconfig

/** The remote config's default distance, which decides whether "Grocery Modern" stores are searched by branch. */
suspend fun getDoubleValue(useCase: GetDoubleRemoteConfigUseCase): Double = useCase("default_distance")

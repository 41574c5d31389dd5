package maps

/**
 * Which maps and places service the build uses; this build is the Google one.
 */
object MapProvider {
    private const val FLAVOR = "productionGoogle"

    fun isGoogle(): Boolean = FLAVOR.contains("Google")
}

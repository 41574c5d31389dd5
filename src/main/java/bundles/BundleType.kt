package bundles

/** How a cart's group of products came together. */
enum class BundleType { completed, notCompleted, notBundle }

/*
 * App Startup initializer with no dependencies that launches the countries migration on a
 * Default-dispatcher coroutine and returns at once.
 */
package nana.client.integration.countries

import android.content.Context
import androidx.startup.Initializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import countriesmigration.CountriesMigrator

class MigrateCountriesInitializer : Initializer<Unit> {
  override fun create(context: Context) = launchMigration(context)

  override fun dependencies(): MutableList<Class<out Initializer<*>>> =
    mutableListOf()

  fun launchMigration(context: Context) {
    // create returns before the migration finishes, and this scope is not stored.
    CoroutineScope(Dispatchers.Default).launch {
      CountriesMigrator.migrate(context)
    }
  }
}

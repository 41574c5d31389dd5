/*
 * Hilt bindings for location live in the singleton component. The LocationAvailability interface
 * is served by LocationAvailabilityDataSource, and the system LocationManager is taken from the
 * application context.
 */
package sa.pellario.location.di

import android.content.Context
import android.location.LocationManager
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import iw.LocationAvailability
import sa.pellario.location.data.sources.LocationAvailabilityDataSource

@Module
@InstallIn(SingletonComponent::class)
internal abstract class LocationModule {
    @Binds
    abstract fun bindLocationAvailability(source: LocationAvailabilityDataSource): LocationAvailability

    companion object {
        /**
         * This provider is unscoped, so each injection calls getSystemService again.
         */
        @Provides
        fun provideLocationManager(@ApplicationContext context: Context): LocationManager =
            context.getSystemService(LocationManager::class.java)
    }
}

/*
 * Supplies IStoreLocalDataSource with no inputs. create() hands out one shared factory, and get()
 * forwards to the static provideStoreLocalDataSource on each call, so callers can use either path.
 */
package com.norlaria.nanamarket.timeSlots.di;

import com.norlaria.nanamarket.timeSlots.data.source.IStoreLocalDataSource;

import dagger.internal.Provider;

import dagger.internal.Preconditions;

public final class StoreModule_ProvideStoreLocalDataSourceFactory implements Provider {
    @Override
    public IStoreLocalDataSource get() {
        return provideStoreLocalDataSource();
    }

    public static StoreModule_ProvideStoreLocalDataSourceFactory create() {
        return StoreModule_ProvideStoreLocalDataSourceFactory.InstanceHolder.INSTANCE;
    }

    /**
     * The object comes from StoreModule and passes through Preconditions.checkNotNullFromProvides. Changes to this binding belong
     * in StoreModule.
     */
    public static IStoreLocalDataSource provideStoreLocalDataSource() {
        return Preconditions.checkNotNullFromProvides(StoreModule.INSTANCE.provideStoreLocalDataSource());
    }

    /**
     * The shared factory is built only when create() is first called, and class initialization
     * ensures a single instance even when threads race.
     */
    private static final class InstanceHolder {
        private static final StoreModule_ProvideStoreLocalDataSourceFactory INSTANCE = new StoreModule_ProvideStoreLocalDataSourceFactory();
    }
}

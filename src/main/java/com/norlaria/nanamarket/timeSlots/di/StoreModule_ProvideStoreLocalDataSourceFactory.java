package com.norlaria.nanamarket.timeSlots.di;

import com.norlaria.nanamarket.timeSlots.data.source.IStoreLocalDataSource;

import javax.inject.Provider;

import wg.d_2;

/**
 * Takes no dependencies, so one shared factory instance serves all callers through create().
 */
public final class StoreModule_ProvideStoreLocalDataSourceFactory implements Provider {
    @Override
    public IStoreLocalDataSource get() {
        return provideStoreLocalDataSource();
    }

    public static StoreModule_ProvideStoreLocalDataSourceFactory create() {
        return StoreModule_ProvideStoreLocalDataSourceFactory.InstanceHolder.INSTANCE;
    }

    /**
     * The object comes from StoreModule and passes through d_2.d. Changes to this binding belong
     * in StoreModule.
     */
    public static IStoreLocalDataSource provideStoreLocalDataSource() {
        return d_2.d(StoreModule.INSTANCE.provideStoreLocalDataSource());
    }

    private static final class InstanceHolder {
        private static final StoreModule_ProvideStoreLocalDataSourceFactory INSTANCE = new StoreModule_ProvideStoreLocalDataSourceFactory();
    }
}

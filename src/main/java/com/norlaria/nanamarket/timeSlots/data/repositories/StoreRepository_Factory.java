/*
 * Supplies StoreRepository objects. get() pulls a dispatcher and a store local data source from
 * the two providers and passes them to newInstance, so each call builds a new repository.
 */
package com.norlaria.nanamarket.timeSlots.data.repositories;

import com.norlaria.nanamarket.timeSlots.data.source.IStoreLocalDataSource;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class StoreRepository_Factory implements Provider {
    private final Provider<CoroutineDispatcher> dispatcherProvider;
    private final Provider<IStoreLocalDataSource> localDataSourceProvider;

    public StoreRepository_Factory(Provider<CoroutineDispatcher> dispatcherProvider,
            Provider<IStoreLocalDataSource> localDataSourceProvider) {
        this.dispatcherProvider = dispatcherProvider;
        this.localDataSourceProvider = localDataSourceProvider;
    }

    /**
     * Nothing is cached here. Both providers are queried on every call, so whether the
     * dependencies are shared depends on how those providers are scoped.
     */
    @Override
    public StoreRepository get() {
        return newInstance(this.dispatcherProvider.get(), this.localDataSourceProvider.get());
    }

    public static StoreRepository_Factory create(Provider<CoroutineDispatcher> dispatcherProvider,
            Provider<IStoreLocalDataSource> localDataSourceProvider) {
        return new StoreRepository_Factory(dispatcherProvider, localDataSourceProvider);
    }

    /**
     * Static entry that skips the providers when the caller already holds both dependencies.
     */
    public static StoreRepository newInstance(CoroutineDispatcher dispatcher, IStoreLocalDataSource localDataSource) {
        return new StoreRepository(dispatcher, localDataSource);
    }
}

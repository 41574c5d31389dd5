/*
 * Supplies TimeSlotsRepository objects from three providers: a coroutine dispatcher, a remote data
 * source and a local data source. create() wraps the providers, and get() resolves each one and
 * hands the values to newInstance, which calls the constructor directly.
 */
package com.norlaria.nanamarket.timeSlots.data.repositories;

import com.norlaria.nanamarket.timeSlots.data.api.ITimeSlotsRemoteDataSource;
import com.norlaria.nanamarket.timeSlots.data.source.ITimeSlotsLocalDataSource;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class TimeSlotsRepository_Factory implements Provider {
    private final Provider<CoroutineDispatcher> dispatcherProvider;
    private final Provider<ITimeSlotsRemoteDataSource> remoteDataSourceProvider;
    private final Provider<ITimeSlotsLocalDataSource> localDataSourceProvider;

    public TimeSlotsRepository_Factory(Provider<CoroutineDispatcher> dispatcherProvider,
            Provider<ITimeSlotsRemoteDataSource> remoteDataSourceProvider, Provider<ITimeSlotsLocalDataSource> localDataSourceProvider) {
        this.dispatcherProvider = dispatcherProvider;
        this.remoteDataSourceProvider = remoteDataSourceProvider;
        this.localDataSourceProvider = localDataSourceProvider;
    }

    @Override
    public TimeSlotsRepository get() {
        // On every call the providers are resolved in constructor order (dispatcher, remote,
        // local), and a new repository is returned each time, so any sharing comes from the
        // providers' own scoping.
        return newInstance(this.dispatcherProvider.get(), this.remoteDataSourceProvider.get(), this.localDataSourceProvider.get());
    }

    public static TimeSlotsRepository_Factory create(Provider<CoroutineDispatcher> dispatcherProvider,
            Provider<ITimeSlotsRemoteDataSource> remoteDataSourceProvider, Provider<ITimeSlotsLocalDataSource> localDataSourceProvider) {
        return new TimeSlotsRepository_Factory(dispatcherProvider, remoteDataSourceProvider, localDataSourceProvider);
    }

    /**
     * Argument order must match the repository constructor: dispatcher first, then remote, then
     * local.
     */
    public static TimeSlotsRepository newInstance(CoroutineDispatcher dispatcher, ITimeSlotsRemoteDataSource remoteDataSource,
            ITimeSlotsLocalDataSource localDataSource) {
        return new TimeSlotsRepository(dispatcher, remoteDataSource, localDataSource);
    }
}

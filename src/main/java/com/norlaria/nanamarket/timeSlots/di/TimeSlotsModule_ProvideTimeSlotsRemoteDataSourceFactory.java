package com.norlaria.nanamarket.timeSlots.di;

import com.norlaria.nanamarket.timeSlots.data.api.ITimeSlotsRemoteDataSource;

import dagger.internal.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

/**
 * Builds ITimeSlotsRemoteDataSource in TimeSlotsModule from the Retrofit supplied by retrofitProvider.
 */
public final class TimeSlotsModule_ProvideTimeSlotsRemoteDataSourceFactory implements Provider {
    private final Provider<Retrofit> retrofitProvider;

    public TimeSlotsModule_ProvideTimeSlotsRemoteDataSourceFactory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public ITimeSlotsRemoteDataSource get() {
        // The Retrofit is requested on every get(), so remote sources share one Retrofit only if that
        // provider is scoped.
        return provideTimeSlotsRemoteDataSource(this.retrofitProvider.get());
    }

    public static TimeSlotsModule_ProvideTimeSlotsRemoteDataSourceFactory create(Provider<Retrofit> retrofitProvider) {
        return new TimeSlotsModule_ProvideTimeSlotsRemoteDataSourceFactory(retrofitProvider);
    }

    public static ITimeSlotsRemoteDataSource provideTimeSlotsRemoteDataSource(Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(TimeSlotsModule.INSTANCE.provideTimeSlotsRemoteDataSource(retrofit));
    }
}

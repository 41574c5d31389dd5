package com.norlaria.nanamarket.timeSlots.di;

import com.norlaria.nanamarket.timeSlots.data.api.ITimeSlotsRemoteDataSource;

import javax.inject.Provider;

import ku.t_2;

import wg.d_2;

/**
 * Builds ITimeSlotsRemoteDataSource in TimeSlotsModule from the t_2 supplied by retrofitProvider.
 */
public final class TimeSlotsModule_ProvideTimeSlotsRemoteDataSourceFactory implements Provider {
    private final Provider<t_2> retrofitProvider;

    public TimeSlotsModule_ProvideTimeSlotsRemoteDataSourceFactory(Provider<t_2> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public ITimeSlotsRemoteDataSource get() {
        // The t_2 is requested on every get(), so remote sources share one t_2 only if that
        // provider is scoped.
        return provideTimeSlotsRemoteDataSource(this.retrofitProvider.get());
    }

    public static TimeSlotsModule_ProvideTimeSlotsRemoteDataSourceFactory create(Provider<t_2> retrofitProvider) {
        return new TimeSlotsModule_ProvideTimeSlotsRemoteDataSourceFactory(retrofitProvider);
    }

    public static ITimeSlotsRemoteDataSource provideTimeSlotsRemoteDataSource(t_2 retrofit) {
        return d_2.d(TimeSlotsModule.INSTANCE.provideTimeSlotsRemoteDataSource(retrofit));
    }
}

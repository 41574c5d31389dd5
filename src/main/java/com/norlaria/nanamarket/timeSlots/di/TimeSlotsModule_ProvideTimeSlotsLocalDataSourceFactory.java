/*
 * Supplies ITimeSlotsLocalDataSource without inputs. create() returns a single shared factory, and
 * get() delegates to the static provider method, so callers can use either the factory or the
 * static call and get the same behaviour.
 */
package com.norlaria.nanamarket.timeSlots.di;

import com.norlaria.nanamarket.timeSlots.data.source.ITimeSlotsLocalDataSource;

import dagger.internal.Provider;

import dagger.internal.Preconditions;

public final class TimeSlotsModule_ProvideTimeSlotsLocalDataSourceFactory implements Provider {
    @Override
    public ITimeSlotsLocalDataSource get() {
        return provideTimeSlotsLocalDataSource();
    }

    public static TimeSlotsModule_ProvideTimeSlotsLocalDataSourceFactory create() {
        return TimeSlotsModule_ProvideTimeSlotsLocalDataSourceFactory.InstanceHolder.INSTANCE;
    }

    public static ITimeSlotsLocalDataSource provideTimeSlotsLocalDataSource() {
        // The object comes from TimeSlotsModule and passes through Preconditions.checkNotNullFromProvides. Changes to the local
        // source binding belong in TimeSlotsModule.
        return Preconditions.checkNotNullFromProvides(TimeSlotsModule.INSTANCE.provideTimeSlotsLocalDataSource());
    }

    /**
     * Created on first access through create(), and JVM class initialization ensures the one-time
     * creation yields a single instance without explicit locks.
     */
    private static final class InstanceHolder {
        private static final TimeSlotsModule_ProvideTimeSlotsLocalDataSourceFactory INSTANCE = new TimeSlotsModule_ProvideTimeSlotsLocalDataSourceFactory();
    }
}

/*
 * Supplies TimeSlotsLocalDataSource with no dependencies. create() returns one shared factory, and
 * each get() call returns a fresh source from newInstance.
 */
package com.norlaria.nanamarket.timeSlots.data.source;

import dagger.internal.Provider;

public final class TimeSlotsLocalDataSource_Factory implements Provider {
    @Override
    public TimeSlotsLocalDataSource get() {
        return newInstance();
    }

    public static TimeSlotsLocalDataSource_Factory create() {
        return TimeSlotsLocalDataSource_Factory.InstanceHolder.INSTANCE;
    }

    public static TimeSlotsLocalDataSource newInstance() {
        return new TimeSlotsLocalDataSource();
    }

    /**
     * Built on the first create() call, and the JVM's class-initialization rules keep it to one
     * instance even when several threads call at once.
     */
    private static final class InstanceHolder {
        private static final TimeSlotsLocalDataSource_Factory INSTANCE = new TimeSlotsLocalDataSource_Factory();
    }
}

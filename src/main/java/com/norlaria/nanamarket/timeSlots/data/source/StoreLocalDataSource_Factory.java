/*
 * Supplies StoreLocalDataSource, which needs no dependencies. One shared factory serves every
 * caller, while get() still builds a new source per call.
 */
package com.norlaria.nanamarket.timeSlots.data.source;

import dagger.internal.Provider;

public final class StoreLocalDataSource_Factory implements Provider {
    @Override
    public StoreLocalDataSource get() {
        return newInstance();
    }

    public static StoreLocalDataSource_Factory create() {
        return StoreLocalDataSource_Factory.InstanceHolder.INSTANCE;
    }

    public static StoreLocalDataSource newInstance() {
        return new StoreLocalDataSource();
    }

    /**
     * The holder delays creating the factory until create() first touches it, and class
     * initialization ensures only one is built even when threads race.
     */
    private static final class InstanceHolder {
        private static final StoreLocalDataSource_Factory INSTANCE = new StoreLocalDataSource_Factory();
    }
}

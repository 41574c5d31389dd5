/*
 * Exposes TimeSlotsRepository as ITimeSlotsRepository. get() obtains the concrete repository from
 * its provider and routes it through TimeSlotsModule's provideHomeRepository, which supplies the
 * object that consumers of the interface receive.
 */
package com.norlaria.nanamarket.timeSlots.di;

import com.norlaria.nanamarket.timeSlots.data.repositories.ITimeSlotsRepository;
import com.norlaria.nanamarket.timeSlots.data.repositories.TimeSlotsRepository;

import dagger.internal.Provider;

import dagger.internal.Preconditions;

public final class TimeSlotsModule_ProvideHomeRepositoryFactory implements Provider {
    private final Provider<TimeSlotsRepository> repositoryProvider;

    public TimeSlotsModule_ProvideHomeRepositoryFactory(Provider<TimeSlotsRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public ITimeSlotsRepository get() {
        // The repository provider is queried on each call, so sharing one repository depends on
        // that provider's scoping.
        return provideHomeRepository(this.repositoryProvider.get());
    }

    public static TimeSlotsModule_ProvideHomeRepositoryFactory create(Provider<TimeSlotsRepository> repositoryProvider) {
        return new TimeSlotsModule_ProvideHomeRepositoryFactory(repositoryProvider);
    }

    public static ITimeSlotsRepository provideHomeRepository(TimeSlotsRepository repository) {
        // A null from the module method fails here with an exception instead of reaching callers.
        return Preconditions.checkNotNullFromProvides(TimeSlotsModule.INSTANCE.provideHomeRepository(repository));
    }
}

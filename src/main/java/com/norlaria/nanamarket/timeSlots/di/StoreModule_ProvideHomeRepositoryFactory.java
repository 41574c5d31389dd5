/*
 * Exposes the store repository under its IStoreRepository interface. get() takes a concrete
 * StoreRepository from the provider and passes it through StoreModule's provideHomeRepository
 * binding.
 */
package com.norlaria.nanamarket.timeSlots.di;

import com.norlaria.nanamarket.timeSlots.data.repositories.IStoreRepository;
import com.norlaria.nanamarket.timeSlots.data.repositories.StoreRepository;

import dagger.internal.Provider;

import dagger.internal.Preconditions;

public final class StoreModule_ProvideHomeRepositoryFactory implements Provider {
    private final Provider<StoreRepository> repositoryProvider;

    public StoreModule_ProvideHomeRepositoryFactory(Provider<StoreRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public IStoreRepository get() {
        return provideHomeRepository(this.repositoryProvider.get());
    }

    public static StoreModule_ProvideHomeRepositoryFactory create(Provider<StoreRepository> repositoryProvider) {
        return new StoreModule_ProvideHomeRepositoryFactory(repositoryProvider);
    }

    public static IStoreRepository provideHomeRepository(StoreRepository repository) {
        // checkNotNullFromProvides throws if the module method returns null, so a null never
        // reaches code that depends on IStoreRepository.
        return Preconditions.checkNotNullFromProvides(StoreModule.INSTANCE.provideHomeRepository(repository));
    }
}

/*
 * Supplies GetStoreByOrderUseCase objects that depend on IStoreRepository, resolving the
 * repository through the provider handed to create().
 */
package com.norlaria.nanamarket.timeSlots.domain.usecases;

import com.norlaria.nanamarket.timeSlots.data.repositories.IStoreRepository;

import dagger.internal.Provider;

public final class GetStoreByOrderUseCase_Factory implements Provider {
    private final Provider<IStoreRepository> repositoryProvider;

    public GetStoreByOrderUseCase_Factory(Provider<IStoreRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public GetStoreByOrderUseCase get() {
        return newInstance(this.repositoryProvider.get());
    }

    public static GetStoreByOrderUseCase_Factory create(Provider<IStoreRepository> repositoryProvider) {
        return new GetStoreByOrderUseCase_Factory(repositoryProvider);
    }

    /**
     * Direct construction path for callers that already hold a repository. It does nothing beyond
     * calling the constructor.
     */
    public static GetStoreByOrderUseCase newInstance(IStoreRepository repository) {
        return new GetStoreByOrderUseCase(repository);
    }
}

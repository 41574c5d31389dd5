/*
 * Supplies GetStoreUseCase objects wired to an IStoreRepository, and the same repository provider
 * feeds every get() call.
 */
package com.norlaria.nanamarket.timeSlots.domain.usecases;

import com.norlaria.nanamarket.timeSlots.data.repositories.IStoreRepository;

import dagger.internal.Provider;

public final class GetStoreUseCase_Factory implements Provider {
    private final Provider<IStoreRepository> repositoryProvider;

    public GetStoreUseCase_Factory(Provider<IStoreRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * Each call constructs a separate use case through newInstance and pulls the repository anew
     * from the provider, so two use cases share a repository only if the provider returns the same
     * one.
     */
    @Override
    public GetStoreUseCase get() {
        return newInstance(this.repositoryProvider.get());
    }

    public static GetStoreUseCase_Factory create(Provider<IStoreRepository> repositoryProvider) {
        return new GetStoreUseCase_Factory(repositoryProvider);
    }

    public static GetStoreUseCase newInstance(IStoreRepository repository) {
        return new GetStoreUseCase(repository);
    }
}

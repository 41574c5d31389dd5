/*
 * Supplies GetTimeSlotsUseCase objects backed by an ITimeSlotsRepository. create() stores the
 * repository provider, and get() resolves it and builds the use case.
 */
package com.norlaria.nanamarket.timeSlots.domain.usecases;

import com.norlaria.nanamarket.timeSlots.data.repositories.ITimeSlotsRepository;

import dagger.internal.Provider;

public final class GetTimeSlotsUseCase_Factory implements Provider {
    private final Provider<ITimeSlotsRepository> repositoryProvider;

    public GetTimeSlotsUseCase_Factory(Provider<ITimeSlotsRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public GetTimeSlotsUseCase get() {
        return newInstance(this.repositoryProvider.get());
    }

    public static GetTimeSlotsUseCase_Factory create(Provider<ITimeSlotsRepository> repositoryProvider) {
        return new GetTimeSlotsUseCase_Factory(repositoryProvider);
    }

    /**
     * Static constructor path shared by get() and by callers that already hold a repository, so
     * both build the use case the same way.
     */
    public static GetTimeSlotsUseCase newInstance(ITimeSlotsRepository repository) {
        return new GetTimeSlotsUseCase(repository);
    }
}

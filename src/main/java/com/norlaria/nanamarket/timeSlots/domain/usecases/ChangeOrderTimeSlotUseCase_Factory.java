/*
 * Supplies ChangeOrderTimeSlotUseCase objects built around an ITimeSlotsRepository. get() resolves
 * the repository from its provider and passes it to newInstance.
 */
package com.norlaria.nanamarket.timeSlots.domain.usecases;

import com.norlaria.nanamarket.timeSlots.data.repositories.ITimeSlotsRepository;

import dagger.internal.Provider;

public final class ChangeOrderTimeSlotUseCase_Factory implements Provider {
    private final Provider<ITimeSlotsRepository> repositoryProvider;

    public ChangeOrderTimeSlotUseCase_Factory(Provider<ITimeSlotsRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * Returns a new use case on every call. The repository is fetched each time, so it is shared
     * only when its provider is scoped.
     */
    @Override
    public ChangeOrderTimeSlotUseCase get() {
        return newInstance(this.repositoryProvider.get());
    }

    public static ChangeOrderTimeSlotUseCase_Factory create(Provider<ITimeSlotsRepository> repositoryProvider) {
        return new ChangeOrderTimeSlotUseCase_Factory(repositoryProvider);
    }

    public static ChangeOrderTimeSlotUseCase newInstance(ITimeSlotsRepository repository) {
        return new ChangeOrderTimeSlotUseCase(repository);
    }
}

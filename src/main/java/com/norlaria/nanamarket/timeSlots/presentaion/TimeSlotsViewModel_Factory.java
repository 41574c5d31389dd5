/*
 * Builds TimeSlotsViewModel instances from three use-case providers. create() stores the
 * providers. Each get() pulls one value from every provider, in constructor order, and passes them
 * to newInstance, which calls the constructor directly.
 */
package com.norlaria.nanamarket.timeSlots.presentaion;

import com.norlaria.nanamarket.timeSlots.domain.usecases.ChangeOrderTimeSlotUseCase;
import com.norlaria.nanamarket.timeSlots.domain.usecases.GetStoreByOrderUseCase;
import com.norlaria.nanamarket.timeSlots.domain.usecases.GetTimeSlotsUseCase;

import dagger.internal.Provider;

public final class TimeSlotsViewModel_Factory implements Provider<TimeSlotsViewModel> {
  /**
   * Providers are stored instead of their values, so each get() resolves the use cases only at the
   * moment it is called.
   */
  private final Provider<GetTimeSlotsUseCase> getTimeSlotsUseCaseProvider;

  private final Provider<ChangeOrderTimeSlotUseCase> changeOrderTimeSlotUseCaseProvider;

  private final Provider<GetStoreByOrderUseCase> storeByOrderUseCaseProvider;

  public TimeSlotsViewModel_Factory(Provider<GetTimeSlotsUseCase> getTimeSlotsUseCaseProvider,
      Provider<ChangeOrderTimeSlotUseCase> changeOrderTimeSlotUseCaseProvider,
      Provider<GetStoreByOrderUseCase> storeByOrderUseCaseProvider) {
    this.getTimeSlotsUseCaseProvider = getTimeSlotsUseCaseProvider;
    this.changeOrderTimeSlotUseCaseProvider = changeOrderTimeSlotUseCaseProvider;
    this.storeByOrderUseCaseProvider = storeByOrderUseCaseProvider;
  }

  @Override
  public TimeSlotsViewModel get() {
    // The argument order must match newInstance's parameters: time slots, then change time slot,
    // then store by order.
    return newInstance(getTimeSlotsUseCaseProvider.get(), changeOrderTimeSlotUseCaseProvider.get(), storeByOrderUseCaseProvider.get());
  }

  public static TimeSlotsViewModel_Factory create(
      Provider<GetTimeSlotsUseCase> getTimeSlotsUseCaseProvider,
      Provider<ChangeOrderTimeSlotUseCase> changeOrderTimeSlotUseCaseProvider,
      Provider<GetStoreByOrderUseCase> storeByOrderUseCaseProvider) {
    // Static entry point that does the same as the constructor and adds nothing beyond it.
    return new TimeSlotsViewModel_Factory(getTimeSlotsUseCaseProvider, changeOrderTimeSlotUseCaseProvider, storeByOrderUseCaseProvider);
  }

  public static TimeSlotsViewModel newInstance(GetTimeSlotsUseCase getTimeSlotsUseCase,
      ChangeOrderTimeSlotUseCase changeOrderTimeSlotUseCase,
      GetStoreByOrderUseCase getStoreByOrderUseCase) {
    // Can also be called directly when the three use cases are already in hand, with no providers
    // involved.
    return new TimeSlotsViewModel(getTimeSlotsUseCase, changeOrderTimeSlotUseCase, getStoreByOrderUseCase);
  }
}

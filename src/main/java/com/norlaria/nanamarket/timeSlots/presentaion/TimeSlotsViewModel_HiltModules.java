package com.norlaria.nanamarket.timeSlots.presentaion;

import androidx.lifecycle.ViewModel;

public final class TimeSlotsViewModel_HiltModules {
  private TimeSlotsViewModel_HiltModules() {
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(TimeSlotsViewModel viewModel);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      // The map key is the view model's class itself (a lazy class key); the value marks it present.
      return true;
    }
  }
}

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

    public static String provide() {
      // TimeSlotsViewModel's fully qualified name as a literal, so moving or renaming the class
      // means changing this string.
      return "com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsViewModel";
    }
  }
}

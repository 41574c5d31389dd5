/*
 * Contract that the activity component implements to inject a TimeSlotsActivity.
 */
package com.norlaria.nanamarket.timeSlots.presentaion;

public interface TimeSlotsActivity_GeneratedInjector {
  void injectTimeSlotsActivity(TimeSlotsActivity timeSlotsActivity);
}

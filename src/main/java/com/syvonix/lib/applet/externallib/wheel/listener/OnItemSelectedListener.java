/*
 * Reports a wheel's selected position together with the wheel and the adapter that holds its
 * items.
 */
package com.syvonix.lib.applet.externallib.wheel.listener;

import com.syvonix.lib.applet.externallib.wheel.WheelView;
import com.syvonix.lib.applet.externallib.wheel.adapter.WheelAdapter;

public interface OnItemSelectedListener {
    void onItemSelected(WheelView wheelView, WheelAdapter<?> adapter, int position);
}

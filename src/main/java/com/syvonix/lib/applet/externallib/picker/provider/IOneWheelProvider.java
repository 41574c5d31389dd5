package com.syvonix.lib.applet.externallib.picker.provider;

import com.syvonix.lib.applet.externallib.wheel.WheelView;

import java.util.List;

/** Gives the second wheel of a linkage picker its items from the first wheel's selection. */
public interface IOneWheelProvider {
    List<Object> getLinkageData(WheelView linkage1Wv);
}

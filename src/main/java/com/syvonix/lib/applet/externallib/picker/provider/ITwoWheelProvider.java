package com.syvonix.lib.applet.externallib.picker.provider;

import com.syvonix.lib.applet.externallib.wheel.WheelView;

import java.util.List;

/** Also gives the third wheel its items from the selections of the first two. */
public interface ITwoWheelProvider extends IOneWheelProvider {
    List<Object> getLinkageData(WheelView linkage1Wv, WheelView linkage2Wv);
}

package com.syvonix.lib.applet.externallib.picker.b;

import com.syvonix.lib.applet.externallib.wheel.WheelView;

/** Told when a wheel of a linkage picker settles on an item, after the wheels below it were relinked. */
public interface b_2 {
    void a(WheelView firstWv, WheelView secondWv, WheelView thirdWv);
}

package com.syvonix.lib.applet.externallib.wheel.formatter;

/** Turns a wheel's item into the text the wheel shows for it. */
public interface TextFormatter {
    String formatText(Object item);
}

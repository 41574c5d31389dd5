/*
 * Keeps a wheel's items in its own list and gives each position's item and text; a formatter, when
 * set, decides the text in place of toString.
 */
package com.syvonix.lib.applet.externallib.wheel.adapter;

import com.syvonix.lib.applet.externallib.wheel.formatter.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/** A wheel's items and how each is shown. */
public class WheelAdapter<T> {

    private final List<T> data = new ArrayList<>();
    private TextFormatter textFormatter;

    public void setData(List<? extends T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void setTextFormatter(TextFormatter textFormatter) {
        this.textFormatter = textFormatter;
    }

    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        // Out-of-range positions, such as -1 or size, give null rather than throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public String getItemText(int position) {
        T item = getItem(position);
        if (textFormatter != null) {
            // The formatter also receives null for an out-of-range position.
            return textFormatter.formatText(item);
        }
        return item == null ? "" : item.toString();
    }
}

/*
 * Lays three wheels side by side and keeps the lower wheels' items tied to the selections above
 * them, through an IOneWheelProvider, or an ITwoWheelProvider for the third wheel. setData fills
 * the first wheel and relinks. After that, each wheel that settles calls onSelected with its
 * level, which relinks the wheels below it and then tells the b_2 listener with all three wheels.
 * Levels run from 1 to 3, while wheelData and wheels() are indexed from 0 to 2. The style setters
 * keep a value for their getter and push it to every wheel.
 */
package com.syvonix.lib.applet.externallib.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syvonix.lib.applet.externallib.picker.b.b_2;
import com.syvonix.lib.applet.externallib.picker.provider.IOneWheelProvider;
import com.syvonix.lib.applet.externallib.picker.provider.ITwoWheelProvider;
import com.syvonix.lib.applet.externallib.wheel.WheelView;
import com.syvonix.lib.applet.externallib.wheel.formatter.TextFormatter;

import java.util.List;

/**
 * Three wheels side by side, each lower one holding what the provider gives for the selections above it.
 */
public class LinkagePickerView extends LinearLayout {

    private final WheelView linkage1WheelView;
    private final WheelView linkage2WheelView;
    private final WheelView linkage3WheelView;
    /**
     * The list each wheel was last given, by index, kept so a() can search it; the third stays
     * null when the provider is only an IOneWheelProvider.
     */
    private final List<?>[] wheelData = new List<?>[3];
    private IOneWheelProvider provider;
    private b_2 onLinkageSelectedListener;
    private boolean resetSelectedPosition = true;
    private TextFormatter textFormatter;
    private int visibleItems;
    private float textSize;
    private boolean curved;
    private int selectedTextColorRes;
    private int normalTextColorRes;
    private int dividerColorRes;

    public LinkagePickerView(Context context) {
        this(context, null);
    }

    public LinkagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        linkage1WheelView = addWheel(1);
        linkage2WheelView = addWheel(2);
        linkage3WheelView = addWheel(3);
    }

    private WheelView addWheel(int level) {
        WheelView wheelView = new WheelView(getContext());
        // Width 0 with weight 1 makes the three wheels share the row equally.
        addView(wheelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // Any change of this wheel's selection calls onSelected with the 1-based level it was
        // added under.
        wheelView.setOnItemSelectedListener((wv, adapter, position) -> onSelected(level));
        return wheelView;
    }

    public void setData(List<?> data, IOneWheelProvider provider) {
        this.provider = provider;
        wheelData[0] = data;
        linkage1WheelView.setData(data);
        // WheelView.setData does not tell its listener, so the lower wheels are relinked here
        // explicitly.
        relink(1);
    }

    /** Selects on each wheel the item that shows the same text as the one given; the wheels settle at once. */
    public void a(Object linkage1Item, Object linkage2Item, Object linkage3Item, boolean smoothScroll) {
        Object[] items = {linkage1Item, linkage2Item, linkage3Item};
        // Goes top down because selecting on an upper wheel fires its listener and relinks the
        // lists below it, so the next level is searched in its fresh data. A value with no match
        // leaves that wheel where it is.
        for (int level = 0; level < 3; level++) {
            List<?> data = wheelData[level];
            for (int i = 0; data != null && i < data.size(); i++) {
                // Compares shown texts, so with no formatter the integer 5 matches the string "5".
                if (text(data.get(i)).equals(text(items[level]))) {
                    wheels()[level].setSelectedItemPosition(i);
                    break;
                }
            }
        }
    }

    private String text(Object item) {
        return textFormatter != null ? textFormatter.formatText(item) : String.valueOf(item);
    }

    private WheelView[] wheels() {
        // A new array each call, in the same order that wheelData uses.
        return new WheelView[]{linkage1WheelView, linkage2WheelView, linkage3WheelView};
    }

    public void setSelectedPositions(int linkage1Position, int linkage2Position, int linkage3Position) {
        // Set in order: a change on the first wheel can relink and reset the second before the
        // second takes its own position, and each position is clamped to its wheel's items.
        linkage1WheelView.setSelectedItemPosition(linkage1Position);
        linkage2WheelView.setSelectedItemPosition(linkage2Position);
        linkage3WheelView.setSelectedItemPosition(linkage3Position);
    }

    private void onSelected(int level) {
        // Relinks before the listener runs, so the listener sees the wheels' new items; a change
        // on the third wheel relinks nothing.
        relink(level);
        if (onLinkageSelectedListener != null) {
            onLinkageSelectedListener.a(linkage1WheelView, linkage2WheelView, linkage3WheelView);
        }
    }

    /** Gives the wheels below the one at the level their items anew. */
    private void relink(int level) {
        if (provider == null) {
            return;
        }
        if (level == 1) {
            // Level 1 is the first wheel, so index 1 here is the second wheel, given items for the
            // first wheel's selection.
            linkWheel(1, provider.getLinkageData(linkage1WheelView));
        }
        // Runs for a change on the first or second wheel, and only where the provider also gives
        // the third wheel's items from the first two selections.
        if (level <= 2 && provider instanceof ITwoWheelProvider) {
            linkWheel(2, ((ITwoWheelProvider) provider).getLinkageData(linkage1WheelView, linkage2WheelView));
        }
    }

    private void linkWheel(int index, List<?> data) {
        WheelView wheelView = wheels()[index];
        wheelData[index] = data;
        wheelView.setData(data);
        // Moving the wheel back to 0 fires its own listener when its position changes, which
        // relinks the wheels below it before this call returns. With resetting off,
        // WheelView.setData only clamps the old position to the new list, so 5 becomes 2 in a list
        // of three, and no listener is told.
        if (resetSelectedPosition) {
            wheelView.setSelectedItemPosition(0);
        }
    }

    public WheelView getLinkage1WheelView() {
        return linkage1WheelView;
    }

    public WheelView getLinkage2WheelView() {
        return linkage2WheelView;
    }

    public WheelView getLinkage3WheelView() {
        return linkage3WheelView;
    }

    public Object getLinkage1SelectedItem() {
        return linkage1WheelView.getSelectedItem();
    }

    public Object getLinkage2SelectedItem() {
        return linkage2WheelView.getSelectedItem();
    }

    public Object getLinkage3SelectedItem() {
        return linkage3WheelView.getSelectedItem();
    }

    public b_2 getOnLinkageSelectedListener() {
        return onLinkageSelectedListener;
    }

    public void setOnLinkageSelectedListener(b_2 listener) {
        onLinkageSelectedListener = listener;
    }

    /** Whether a wheel goes back to its first item when the wheel above it turns. */
    public boolean isResetSelectedPosition() {
        return resetSelectedPosition;
    }

    public void setResetSelectedPosition(boolean reset) {
        resetSelectedPosition = reset;
    }

    public TextFormatter getTextFormatter() {
        return textFormatter;
    }

    public void setTextFormatter(TextFormatter textFormatter) {
        this.textFormatter = textFormatter;
        for (WheelView wheel : wheels()) wheel.setTextFormatter(textFormatter);
    }

    public int getVisibleItems() {
        // These getters return what was last set here and do not read the wheels, so visibleItems
        // reads 0 until it is set, though each wheel starts out showing 5.
        return visibleItems;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        for (WheelView wheel : wheels()) wheel.setVisibleItems(visibleItems);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        for (WheelView wheel : wheels()) wheel.setTextSize(textSize);
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        for (WheelView wheel : wheels()) wheel.setCurved(curved);
    }

    public int getSelectedTextColorRes() {
        return selectedTextColorRes;
    }

    public void setSelectedTextColorRes(int colorRes) {
        selectedTextColorRes = colorRes;
        for (WheelView wheel : wheels()) wheel.setSelectedTextColorRes(colorRes);
    }

    public int getNormalTextColorRes() {
        return normalTextColorRes;
    }

    public void setNormalTextColorRes(int colorRes) {
        normalTextColorRes = colorRes;
        for (WheelView wheel : wheels()) wheel.setNormalTextColorRes(colorRes);
    }

    public int getDividerColorRes() {
        return dividerColorRes;
    }

    public void setDividerColorRes(int colorRes) {
        dividerColorRes = colorRes;
        for (WheelView wheel : wheels()) wheel.setDividerColorRes(colorRes);
    }

    /**
     * This and the setters below push the value to the wheels without keeping it, so they have no
     * getter.
     */
    public void setAutoFitTextSize(boolean autoFit) {
        for (WheelView wheel : wheels()) wheel.setAutoFitTextSize(autoFit);
    }

    public void setShowDivider(boolean show) {
        for (WheelView wheel : wheels()) wheel.setShowDivider(show);
    }

    public void setDividerHeight(float dp) {
        for (WheelView wheel : wheels()) wheel.setDividerHeight(dp);
    }

    public void setLineSpacing(float dp) {
        for (WheelView wheel : wheels()) wheel.setLineSpacing(dp);
    }
}

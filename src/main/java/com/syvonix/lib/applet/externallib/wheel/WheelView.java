/*
 * Draws a vertical list of text items around a middle row and lets the user drag it; on release
 * the drag is rounded to whole rows and the selection moves by that many items. The selection
 * lives in selectedPosition, which clamp keeps within the items and an optional range, while
 * scrollOffset holds the drag in pixels and onDraw shifts the rows by it. Items and their shown
 * text come from the WheelAdapter. Every selection change goes through setSelectedItemPosition,
 * the only place that tells the OnItemSelectedListener.
 */
package com.syvonix.lib.applet.externallib.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.syvonix.lib.applet.externallib.wheel.adapter.WheelAdapter;
import com.syvonix.lib.applet.externallib.wheel.formatter.TextFormatter;
import com.syvonix.lib.applet.externallib.wheel.listener.OnItemSelectedListener;

import java.util.List;

/**
 * A wheel of text items: dragging turns it, and on release it settles on the item nearest the middle.
 */
public class WheelView extends View {

    /** How the wheel treats the items outside the range set with {@link #a}. */
    public enum e_2 {
        /** The wheel does not settle outside the range. */
        CANT_SCROLL
    }

    private final WheelAdapter<Object> adapter = new WheelAdapter<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition;
    /**
     * -1 on either bound means no range; see clamp.
     */
    private int minSelectable = -1;
    private int maxSelectable = -1;
    private float textSize;
    private float lineSpacing;
    private float dividerHeight;
    private int visibleItems = 5;
    private boolean curved;
    private boolean autoFitTextSize;
    private boolean showDivider;
    private int selectedTextColor = Color.BLACK;
    private int normalTextColor = Color.GRAY;
    private int dividerColor = Color.LTGRAY;
    private float downY;
    /**
     * Pixels dragged since the touch went down, positive downward; reset to 0 on every selection.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = sp(16f);
        lineSpacing = dp(10f);
        dividerHeight = dp(1f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<?> data) {
        adapter.setData(data);
        // Clamped without telling the listener: position 7 becomes 2 when the new list has three
        // items.
        selectedPosition = clamp(selectedPosition);
        requestLayout();
        invalidate();
    }

    public Object getSelectedItem() {
        return adapter.getItem(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Selects the item at the position (kept within the items and the range) and tells the listener of a change. */
    public void setSelectedItemPosition(int position) {
        int target = clamp(position);
        // The offset is cleared even when the position stays the same, so a drag that rounds to no
        // rows springs back to the middle.
        scrollOffset = 0;
        invalidate();
        if (target != selectedPosition) {
            selectedPosition = target;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, adapter, target);
            }
        }
    }

    /** Only the positions from min to max may be selected; a selection outside moves to the nearest of them. */
    public void a(int min, int max, e_2 overRangeMode) {
        minSelectable = min;
        maxSelectable = max;
        // Selecting the current position again pulls it into the new range and tells the listener
        // if it moved.
        setSelectedItemPosition(selectedPosition);
    }

    private int clamp(int position) {
        int p = position;
        // The range applies only when both bounds are set and in order. The item count is applied
        // after it and wins: range 2 to 8 with five items turns 10 into 8 and then 4. An empty
        // list gives -1 as the upper bound, so the result is 0.
        if (minSelectable >= 0 && maxSelectable >= minSelectable) {
            p = Math.max(minSelectable, Math.min(p, maxSelectable));
        }
        return Math.max(0, Math.min(p, adapter.getItemCount() - 1));
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setTextFormatter(TextFormatter textFormatter) {
        adapter.setTextFormatter(textFormatter);
        invalidate();
    }

    public void setTextSize(float sp) {
        textSize = sp(sp);
        // Text size and line spacing make up the row height, so the view is measured again.
        requestLayout();
    }

    public void setLineSpacing(float dp) {
        lineSpacing = dp(dp);
        requestLayout();
    }

    public void setDividerHeight(float dp) {
        // This and the plain setters below only store the value, which shows at the next redraw.
        dividerHeight = dp(dp);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public void setAutoFitTextSize(boolean autoFit) {
        autoFitTextSize = autoFit;
    }

    public void setShowDivider(boolean show) {
        showDivider = show;
    }

    public void setSelectedTextColorRes(int colorRes) {
        selectedTextColor = getResources().getColor(colorRes, null);
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
    }

    public void setNormalTextColorRes(int colorRes) {
        normalTextColor = getResources().getColor(colorRes, null);
    }

    public void setDividerColorRes(int colorRes) {
        dividerColor = getResources().getColor(colorRes, null);
    }

    private float itemHeight() {
        // The defaults are 16 sp of text plus 10 dp of spacing: 32 + 20 = 52 px at density 2 and
        // normal font scale.
        return textSize + lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for visibleItems rows plus padding, so five rows of 52 px take 260 px; the
        // width follows the parent's measure spec.
        int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Stops a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragging down brings the items above into the middle
                int turned = Math.round((event.getY() - downY) / itemHeight());
                // A 120 px drag over 52 px rows rounds 2.3 to 2 and moves the selection two items
                // up; setSelectedItemPosition then clamps the position and clears the offset.
                setSelectedItemPosition(selectedPosition - turned);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float h = itemHeight();
        if (showDivider) {
            paint.setColor(dividerColor);
            paint.setStrokeWidth(dividerHeight);
            // The two dividers frame the middle row, half a row above and half a row below the
            // centre.
            canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
            canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
        }
        // One row past each half of the visible count: 5 gives 3, so rows -3 to 3 are drawn, and
        // rows sliding in during a drag are already in place.
        int half = visibleItems / 2 + 1;
        // The whole rows the drag has passed; the rest, scrollOffset - shift * h, stays within
        // half a row. With h 52 and an offset of 70, shift is 1, so the item above the selection
        // is drawn 18 px below the centre.
        int shift = Math.round(scrollOffset / h);
        for (int i = -half; i <= half; i++) {
            int position = selectedPosition - shift + i;
            if (position < 0 || position >= adapter.getItemCount()) {
                continue;
            }
            float y = centerY + i * h + (scrollOffset - shift * h);
            // 0 at the centre, up to 1 at half rows away; curved text shrinks by up to 30 percent
            // with it.
            float distance = Math.min(1f, Math.abs(y - centerY) / (half * h));
            String text = adapter.getItemText(position);
            float size = curved ? textSize * (1f - 0.3f * distance) : textSize;
            paint.setTextSize(size);
            if (autoFitTextSize && getWidth() > 0 && paint.measureText(text) > getWidth()) {
                // Scales the size by the view width over the text width, so a 300 px text in a 240
                // px view is drawn at 0.8 times its size.
                paint.setTextSize(size * getWidth() / paint.measureText(text));
            }
            // Once a drag passes half a row, no row gets the selected colour until release.
            paint.setColor(i == 0 && shift == 0 ? selectedTextColor : normalTextColor);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically on y.
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Converts with the display metrics, so sizes follow the density and, for sp, the font scale.
     */
    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

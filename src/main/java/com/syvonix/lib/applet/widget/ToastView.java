/*
 * Overlay view that shows a toast or loading indicator with optional icon, image and text, plus an
 * optional touch mask. The JSON overload of show parses options and resolves the image path, then
 * the private show sizes and sets the text, sets the mask, and picks the icon or image through
 * setImage and setIcon, which both finish in changeLayout. Unless loading, it posts mRunnable on
 * mHandler to hide after the duration. Every show and hide path first cancels that pending
 * runnable. isLoading is read back from the spinner's visibility, and the no-conflict hides use
 * it.
 */
package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.modules.ext.BitmapKt;
import com.syvonix.lib.applet.modules.ext.DensityUtils;
import com.syvonix.lib.applet.modules.log.FLog;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastView extends FrameLayout {

    private static final String TAG = "ToastView";

    private LinearLayout mLayout;
    private ImageView mImage;
    private ProgressBar mLoading;
    private TextView mText;
    private Handler mHandler;
    private AppConfig appConfig;
    /**
     * One shared instance, so removeCallbacks can cancel exactly the auto-hide that show posted.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ToastView(Context context) {
        super(context);
        init(context);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ToastView(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
        init(context);
    }

    /**
     * Reads mText's visibility to choose icon margins and gravity, so the text must be set before
     * this runs; show does that before calling setImage. With an icon the box is at least 120dp
     * square. The icon sits 24dp from the top above the text, or is centred when there is no text.
     * Without an icon the box is at least 48dp and the text gets 14dp top and bottom.
     */
    private void changeLayout(boolean hasIcon) {
        int margin = DensityUtils.dpToPx(this, 12);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mText.getLayoutParams();
        if (hasIcon) {
            params.topMargin = margin;
            params.bottomMargin = DensityUtils.dpToPx(this, 8);
            params.leftMargin = margin;
            params.rightMargin = margin;
            int container_min_wh = DensityUtils.dpToPx(this, 120);
            mLayout.setMinimumWidth(container_min_wh);
            mLayout.setMinimumHeight(container_min_wh);
            LinearLayout.LayoutParams loadingParams = (LinearLayout.LayoutParams) mLoading.getLayoutParams();
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) mImage.getLayoutParams();
            if (mText.getVisibility() == View.VISIBLE) {
                int top = DensityUtils.dpToPx(this, 24);
                loadingParams.topMargin = top;
                iconParams.topMargin = top;
                mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                loadingParams.topMargin = 0;
                iconParams.topMargin = 0;
                mLayout.setGravity(Gravity.CENTER);
            }
        } else {
            params.topMargin = DensityUtils.dpToPx(this, 14);
            params.bottomMargin = params.topMargin;
            params.leftMargin = margin;
            params.rightMargin = margin;
            int container_min_wh = DensityUtils.dpToPx(this, 48);
            mLayout.setMinimumWidth(container_min_wh);
            mLayout.setMinimumHeight(container_min_wh);
            mLayout.setGravity(Gravity.CENTER);
        }
    }

    private void init(Context context) {
        // Stays hidden until a show call.
        setVisibility(GONE);

        inflate(context, R.layout.fin_applet_toast_view, this);
        mLayout = findViewById(R.id.toast_layout);
        mImage = findViewById(R.id.toast_image);
        mLoading = findViewById(R.id.toast_loading);
        mText = findViewById(R.id.toast_text);
        // The no-argument Handler binds to the constructing thread's Looper, so the view must be
        // built on a thread that has one.
        mHandler = new Handler();
    }

    /**
     * "none" counts as a known name, and null is not in the list, so it returns false.
     */
    private boolean isIcon(String icon) {
        if (Arrays.asList("success", "error", "loading", "none").contains(icon)) {
            return true;
        } else {
            return false;
        }
    }

    private void setIcon(String icon) {
        if ("success".equals(icon)) {
            mLoading.setVisibility(GONE);
            mImage.setVisibility(VISIBLE);
            mImage.setImageResource(R.drawable.fin_applet_toast_success);
            changeLayout(true);
        } else if ("error".equals(icon)) {
            mLoading.setVisibility(GONE);
            mImage.setVisibility(VISIBLE);
            mImage.setImageResource(R.drawable.fin_applet_public_toast_error);
            changeLayout(true);
        } else if ("loading".equals(icon)) {
            mLoading.setVisibility(VISIBLE);
            mImage.setVisibility(GONE);
            changeLayout(true);
        } else if ("none".equals(icon)) {
            mLoading.setVisibility(GONE);
            mImage.setVisibility(GONE);
            changeLayout(false);
        }
    }

    /**
     * The first argument is an icon name, a file path or empty; the second is only a fallback used
     * when the path cannot be decoded. For example, ("/x.png", "error") with an undecodable file
     * shows the error icon. An unknown non-empty fallback shows "success", and an empty one hides
     * the image.
     */
    private void setImage(String image, String icon) {
        if (TextUtils.isEmpty(image)) {
            mLoading.setVisibility(GONE);
            mImage.setVisibility(GONE);
            changeLayout(false);
        } else if (isIcon(image)) {
            setIcon(image);
        } else {
            mLoading.setVisibility(GONE);
            final Bitmap bitmap = BitmapKt.decodeFile(new File(image), null);
            if (bitmap == null) {
                if (TextUtils.isEmpty(icon)) {
                    mImage.setVisibility(GONE);
                    changeLayout(false);
                } else if (isIcon(icon)) {
                    setIcon(icon);
                } else {
                    setIcon("success");
                }
            } else {
                mImage.setVisibility(VISIBLE);
                mImage.setImageBitmap(bitmap);
                changeLayout(true);
            }
        }
    }

    /**
     * While masked, the listener consumes every touch, so views underneath receive none.
     */
    private void setMask(boolean mask) {
        if (mask) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            setOnTouchListener(null);
        }
    }

    public void clearCallbacks() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public void hide() {
        setVisibility(GONE);
        clearCallbacks();
    }

    /**
     * Hides only when the request matches what is showing: true hides a visible spinner, false
     * hides a non-loading toast. A mismatch, such as hideToast while loading, does nothing.
     */
    public void hideWithoutConflict(boolean isLoading) {
        boolean loading = isLoading();
        // 当前显示的是loading ，是否取消的是方法hideLoading
        if (isLoading && loading) {
            setVisibility(GONE);
            clearCallbacks();
            // 当前显示的不是loading, 是否取消的方法是hideToast
        } else if (!isLoading && !loading) {
            setVisibility(GONE);
            clearCallbacks();
        }
    }

    public boolean isLoading() {
        return mLoading.getVisibility() == VISIBLE;
    }

    @Override
    public void onDetachedFromWindow() {
        clearCallbacks();
        super.onDetachedFromWindow();
    }

    /**
     * A parse failure is only logged, so the defaults (no text, 1500ms, no mask) still produce a
     * toast. optString yields "" for missing keys rather than null.
     */
    public void show(boolean loading, String options) {
        clearCallbacks();
        String icon = null, image = null, title = null;
        boolean mask = false;
        long duration = 1500;
        try {
            JSONObject optionsObject = new JSONObject(options);
            title = optionsObject.optString("title");
            icon = optionsObject.optString("icon");
            image = optionsObject.optString("image");
            duration = optionsObject.optLong("duration", 1500);
            mask = optionsObject.optBoolean("mask", false);
        } catch (Exception e) {
            FLog.e(TAG, e.getMessage());
        }

        // The path is resolved through appConfig only when one was given, so views built without
        // it use the raw string.
        if (image != null && !image.isEmpty() && appConfig != null) {
            image = appConfig.getLocalFileAbsolutePath(getContext(), image);
        }
        show(loading, title, icon, image, duration, mask);
    }

    public void showForever(String title, String image) {
        // A duration of -1 posts no auto-hide, and an empty icon makes the image argument the
        // primary choice.
        show(false, title, image, "", -1L, false);
    }

    public void showLoading(String title, boolean mask) {
        // A loading display never schedules an auto-hide, so it stays until a hide call.
        show(true, title, null, null, null, mask);
    }

    public void showToast(String title, String image, String icon, Long duration, boolean mask) {
        show(false, title, image, icon, duration, mask);
    }

    /**
     * With a null type or options, or unparsable options, it always hides. With noConflict set, it
     * routes to the matching check, and any other type then does nothing.
     */
    public void hide(String type, String options) {
        if (options != null && type != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(options);
                if (object.optBoolean("noConflict")) {
                    if (TextUtils.equals(type, "hideLoading")) {
                        hideWithoutConflict(true);
                    } else if (TextUtils.equals(type, "hideToast")) {
                        hideWithoutConflict(false);
                    }
                } else {
                    this.hide();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.hide();
            }
        } else {
            this.hide();
        }
    }

    private void show(boolean loading, String title, String image, String icon, Long duration, boolean mask) {
        // Cancelling first stops an older timer from cutting short the new display.
        clearCallbacks();

        if (TextUtils.isEmpty(title)) {
            mText.setText("");
            mText.setVisibility(GONE);
        } else {
            // 一个中文字符的宽高比
            double wh = mText.getLineHeight() / (double) mText.getPaint().measureText("测");
            // 有icon
            BigDecimal end;
            // Counts as having an icon when loading, or when a non-empty image or icon other than
            // "none" is given.
            if (loading || (!TextUtils.isEmpty(image) && !image.equals("none"))
                    || (!TextUtils.isEmpty(icon) && !icon.equals("none"))) {
                // 有图标, 上下文字最多只显示为8个中文字符
                end = BigDecimal.valueOf(8f / wh);
            } else {
                // 无图标, 最多显示12个
                end = BigDecimal.valueOf(12f / wh);
            }
            // The ratio converts a character budget into ems, rounded up. For example, wh = 1.25
            // with an icon gives 8 / 1.25 = 6.4, so the limit is 7 ems.
            mText.setMaxEms(end.setScale(0, RoundingMode.UP).intValue());
            mText.setText(title);
            mText.setVisibility(VISIBLE);
        }

        setMask(mask);
        if (loading) {
            // Loading ignores any icon or image and shows only the spinner.
            setImage("loading", null);
        } else {
            if (TextUtils.isEmpty(icon)) {
                setImage(image, null);
            } else {
                // When an icon is given it becomes the primary argument, and the image is passed
                // only as the fallback.
                setImage(icon, image);
            }
            // A null or negative duration leaves the toast up until it is hidden explicitly.
            if (duration != null && duration >= 0) {
                mHandler.postDelayed(mRunnable, duration);
            }
        }
        // Made visible last, after the content and layout are settled.
        setVisibility(VISIBLE);
    }
}

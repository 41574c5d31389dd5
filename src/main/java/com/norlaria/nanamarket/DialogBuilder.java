/*
 * Collects dialog settings through chained setters and applies them only in build. Build creates a
 * new Dialog, inflates the layout and binds each view by id. Setters called after build do not
 * reach a dialog already made. A later build makes a fresh dialog and replaces the dialog and
 * input that getDialog and getInputText read. Views missing from the layout are skipped, so a
 * layout given to setLayout may leave out any part.
 */
package com.norlaria.nanamarket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Builds the app's message dialogs from a layout holding a title, subtitle, message, optional
 * input field and two buttons.
 */
public class DialogBuilder {

    public interface OnClick {
        void onClick(View view);
    }

    private final Context context;
    private Dialog dialog;
    private int layout = R.layout.dialog_main_ui;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence inputHint;
    /**
     * -1 means no input type was set, and build then keeps the layout's own type on the field.
     */
    private int inputType = -1;
    /**
     * The input field starts hidden; setInputVisibility(View.VISIBLE) shows it.
     */
    private int inputVisibility = View.GONE;
    private int positiveVisibility = View.VISIBLE;
    private int negativeVisibility = View.VISIBLE;
    private boolean cancelable = true;
    private OnClick onPositive;
    private OnClick onNegative;
    private EditText input;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setLayout(int layout) { this.layout = layout; return this; }

    public DialogBuilder setTitle(CharSequence title) { this.title = title; return this; }

    public DialogBuilder setSubtitle(CharSequence subtitle) { this.subtitle = subtitle; return this; }

    public DialogBuilder setMessage(CharSequence message) { this.message = message; return this; }

    public DialogBuilder setPositiveText(CharSequence text) { this.positiveText = text; return this; }

    public DialogBuilder setNegativeText(CharSequence text) { this.negativeText = text; return this; }

    public DialogBuilder setInputHint(CharSequence hint) { this.inputHint = hint; return this; }

    public DialogBuilder setInputType(int inputType) { this.inputType = inputType; return this; }

    public DialogBuilder setInputVisibility(int visibility) { this.inputVisibility = visibility; return this; }

    public DialogBuilder setPositiveVisibility(int visibility) { this.positiveVisibility = visibility; return this; }

    public DialogBuilder setNegativeButtonVisibility(int visibility) { this.negativeVisibility = visibility; return this; }

    public DialogBuilder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

    public DialogBuilder setOnPositiveClick(OnClick listener) { this.onPositive = listener; return this; }

    public DialogBuilder setOnNegativeClick(OnClick listener) { this.onNegative = listener; return this; }

    public Dialog getDialog() { return dialog; }

    /**
     * Null before build or when the layout has no dialog_input view. It reads the field's current
     * text, so call it after the user types, for example inside a button listener.
     */
    public String getInputText() { return input == null ? null : input.getText().toString(); }

    public Dialog build() {
        dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, so this order has to stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        bindText(R.id.dialog_title, title);
        bindText(R.id.dialog_subtitle, subtitle);
        bindText(R.id.dialog_message, message);
        // Kept in a field so getInputText can still read it after build returns.
        input = dialog.findViewById(R.id.dialog_input);
        if (input != null) {
            input.setVisibility(inputVisibility);
            if (inputHint != null) input.setHint(inputHint);
            if (inputType != -1) input.setInputType(inputType);
        }
        bindButton(R.id.dialog_positive, positiveText, positiveVisibility, onPositive);
        bindButton(R.id.dialog_negative, negativeText, negativeVisibility, onNegative);
        return dialog;
    }

    // A part left unset is hidden.
    private void bindText(int id, CharSequence text) {
        TextView view = dialog.findViewById(id);
        if (view == null) return;
        view.setText(text);
        // Null and empty text both hide the view. For example, an unset subtitle becomes GONE and
        // takes no space.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    // A button without its own listener closes the dialog.
    private void bindButton(int id, CharSequence text, int visibility, OnClick listener) {
        TextView button = dialog.findViewById(id);
        if (button == null) return;
        // Null text keeps the label the layout defines; the visibility is applied either way.
        if (text != null) button.setText(text);
        button.setVisibility(visibility);
        // The listener is captured at build time, so setting onPositive later does not change a
        // built dialog. When a listener is supplied, dismissing is up to it.
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            else dialog.dismiss();
        });
    }
}

package com.syvonix.lib.applet.api.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet;
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheetListener;
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetMenuItem;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.host.Host;
import com.syvonix.lib.applet.modules.log.FLog;
import com.syvonix.lib.applet.utils.ColorUtil;
import com.syvonix.lib.applet.utils.ThemeModeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applet API module serving the "showModal" and "showActionSheet" events; any other event name is
 * ignored. invoke creates the list b on first use and dispatches to b for a modal or a for an
 * action sheet. Each shown dialog is added to b and removes itself in its dismiss listener, and
 * onDestroy dismisses every dialog still listed and then nulls the list. Results go back through
 * the ICallback: the modal reports confirm and cancel flags, while the sheet reports a tapIndex
 * or, when closed without a choice, a cancel through cancelAsFail.
 */
public class c_2 extends BaseApi {

    /**
     * Kept for its FinAppConfig, whose UI config picks the bottom-sheet style.
     */
    private final Host a;
    /**
     * Dialogs currently open; null before the first invoke and after onDestroy, which is why every
     * dismiss listener checks it before removing.
     */
    private List<Dialog> b;

    public c_2(Host host) {
        super(host.getActivity());
        this.a = host;
    }

    @Override
    public String[] apis() {
        return new String[]{
                "showModal",
                "showActionSheet"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, final ICallback callback) {
        FLog.d("DialogModule", "invoke(" + event + ") param=" + param);

        // Created lazily, so an invoke after onDestroy starts a new list.
        if (b == null) {
            b = new ArrayList<>();
        }

        if ("showModal".equals(event)) {
            b(param, callback);
        } else if ("showActionSheet".equals(event)) {
            a(param, callback);
        }
    }

    @Override
    public void onDestroy() {
        if (b != null) {
            for (Dialog dialog : b) {
                dialog.dismiss();
            }
            b.clear();
            b = null;
        }
    }

    /**
     * Reads the modal options with defaults: showCancel is true, the button texts are the
     * localized cancel and confirm strings, and the colours are empty. The cancel button answers
     * {confirm:false, cancel:true}; the confirm button answers {confirm:true, cancel:false}, plus
     * content when hasContent is true.
     */
    private void b(JSONObject param, final ICallback callback) {
        String title = param.optString("title");
        String content = param.optString("content");
        String placeholderText = param.optString("placeholderText");
        boolean editable = param.optBoolean("editable");
        boolean showCancel = param.optBoolean("showCancel", true);
        String cancelText = param.optString("cancelText", getContext().getString(R.string.fin_applet_cancel));
        String cancelColor = param.optString("cancelColor", "");
        String confirmText = param.optString("confirmText", getContext().getString(R.string.fin_applet_confirm));
        String confirmColor = param.optString("confirmColor", "");

        final com.syvonix.lib.applet.widget.e_2 modal = new com.syvonix.lib.applet.widget.e_2(getContext());
        // Back presses and outside taps cannot close the modal, so it is left only through its
        // buttons.
        modal.setCancelable(false);
        modal.setCanceledOnTouchOutside(false);
        modal.d(title);
        modal.a(content, editable, placeholderText);
        if (showCancel) {
            // An empty or absent cancelColor is not passed to the widget at all.
            if (!TextUtils.isEmpty(cancelColor)) {
                modal.b(cancelColor);
            }
            modal.a(cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("confirm", false);
                        ret.put("cancel", true);
                    } catch (JSONException e) {
                    }
                    callback.onSuccess(ret);
                }
            });
        } else {
            // With showCancel false, no cancel listener is set, so only the confirm button can
            // answer.
            modal.b();
        }

        // Like cancelColor, confirmColor is applied only when non-empty.
        if (!TextUtils.isEmpty(confirmColor)) {
            modal.c(confirmColor);
        }
        modal.a(confirmText, new com.syvonix.lib.applet.widget.e_2.f_2() {
            @Override
            public void a(String content, boolean hasContent) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("confirm", true);
                    if (hasContent) {
                        ret.put("content", content);
                    }
                    ret.put("cancel", false);
                } catch (JSONException e) {
                }
                callback.onSuccess(ret);
            }
        });
        modal.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (b != null) {
                    b.remove(modal);
                }
            }
        });
        modal.show();

        // The modal is tracked only after show, and its dismiss listener removes it again.
        b.add(modal);
    }

    /**
     * Builds the sheet items from itemList, keeping each entry's array index as its id, so
     * tapIndex matches its position in itemList. Empty or non-string entries are skipped but still
     * use up an index: ["A","","C"] gives ids 0 and 2, and cancel gets 3. An empty array still
     * yields a sheet with only cancel. With no itemList at all, menuItems stays empty and no sheet
     * is shown.
     */
    private void a(JSONObject param, final ICallback callback) {
        Context context = getContext();
        final List<BottomSheetMenuItem> menuItems = new ArrayList<>();
        String alertText = param.optString("alertText");
        JSONArray itemList = param.optJSONArray("itemList");
        String itemColor = param.optString("itemColor");
        if (itemList != null) {
            int length = itemList.length();
            for (int i = 0; i < length; i++) {
                String itemName = itemList.optString(i);
                if (!TextUtils.isEmpty(itemName)) {
                    SpannableString itemNameSp = new SpannableString(itemName);
                    // optString returns an empty string when itemColor is absent, so this check
                    // never meets null.
                    if (!itemColor.isEmpty()) {
                        itemNameSp.setSpan(new ForegroundColorSpan(ColorUtil.parseRGBA(itemColor, Color.BLACK)), 0, itemName.length(), 0);
                    }
                    menuItems.add(new BottomSheetMenuItem(context, i, itemNameSp, null));
                }
            }

            // Cancel is always appended, with the id after itemList's last index; for example
            // itemList [A,B] gives ids 0 and 1, and cancel gets 2.
            menuItems.add(new BottomSheetMenuItem(
                    context,
                    length,
                    context.getString(R.string.fin_applet_cancel),
                    null));
        }

        if (!menuItems.isEmpty()) {
            // The sheet style comes from the host's UI config together with the current context.
            final int fontColorRes = ThemeModeUtil.getBottomSheetStyle(a.getFinAppConfig().getUiConfig(), context);

            BottomSheet.Builder builder = new BottomSheet.Builder(context, fontColorRes)
                    .setMenuItems(menuItems)
                    .setListener(new BottomSheetListener() {

                        // Set once a real item is chosen, so the later dismissal does not also
                        // report a cancel.
                        private boolean selected;

                        @Override
                        public void onSheetShown(BottomSheet bottomSheet, Object object) {

                        }

                        @Override
                        public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, Object object) {
                            JSONObject ret = new JSONObject();
                            // The last item is always cancel, so tapping it sends nothing here;
                            // selected stays false, and the dismissal then reports a cancel.
                            if (item.getItemId() != menuItems.get(menuItems.size() - 1).getItemId()) {
                                try {
                                    ret.put("tapIndex", item.getItemId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                selected = true;
                                callback.onSuccess(ret);
                            }
                        }

                        @Override
                        public void onSheetDismissed(BottomSheet bottomSheet, Object object, int i) {
                            // !selected : make cancel callback
                            if (!selected) {
                                // Reached when the sheet closes with no item chosen, whether
                                // cancel was tapped or it was closed some other way.
                                CallbackHandlerKt.cancelAsFail(callback);
                            }
                        }
                    });
            // The title is set only for a non-empty alertText; without one the sheet shows just
            // the items.
            if (!TextUtils.isEmpty(alertText)) {
                builder.setTitle(alertText);
            }
            final BottomSheet sheet = builder.create();
            // This dialog-level listener only keeps b in step; the result callback is handled by
            // onSheetDismissed above.
            sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (b != null) {
                        b.remove(sheet);
                    }
                }
            });
            sheet.show();
            // As with the modal, the sheet is tracked after show, so onDestroy can dismiss it.
            b.add(sheet);
        }
    }

}

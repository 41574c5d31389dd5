/*
 * Activity that hosts a Capacitor web bridge configured from intent extras. M0 builds the
 * CapConfig from the "config" extra and attaches the "query" extra, then runs the superclass
 * setup. After that it exposes JsBridge to page script as "nanaApp" and applies the background
 * colour and close-button settings. The page can end the activity by posting a close or deeplink
 * message, and a plugin can end it through onClose, which first answers the plugin call with value
 * "closed". onCreate hands the activity to AppPluginRegistry so that plugin can reach it.
 */
package com.example.nanaclientflutter.nanaclientflutter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import resources.AnimIds;
import resources.ViewIds;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.CapConfig;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONException;
import org.json.JSONObject;

public class CapacitorActivity extends BridgeActivity implements com.nana.appplugin.AppPlugin.CloseListener {

    @Override
    public void onClose(PluginCall called) {
        // A null call skips only the reply; the activity is still finished below.
        if (called != null) {
            JSObject result = new JSObject();
            result.k("value", "closed");
            called.w(result);
        }
        // finish is run through runOnUiThread rather than called directly from this callback.
        runOnUiThread(this::finish);
    }

    @Override
    public void M0() {
        try {
            String configString = this.getIntent().getStringExtra("config");
            // Malformed config JSON is rethrown as an unchecked RuntimeException, so setup stops
            // before the bridge starts.
            Q = new CapConfig(this.getAssets(), new JSONObject(configString));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        String query = this.getIntent().getStringExtra("query");
        // The extra is prefixed with a question mark, so "a=1" is passed on as "?a=1".
        Q.B("?" + query);
        super.M0();
        // Page script reaches JsBridge.postMessage as window.nanaApp.postMessage; this is added
        // only after super.M0 has run.
        O.K().addJavascriptInterface(new JsBridge(), "nanaApp");

        boolean showClose = this.getIntent().getBooleanExtra("showClose", true);
        String backgroundColor = this.getIntent().getStringExtra("backgroundColor");
        View parent = findViewById(ViewIds.content);
        // backgroundColor must be a string Color.parseColor accepts, such as "#RRGGBB", or
        // parseColor throws; the same colour is set on the window root and the content view.
        getWindow().getDecorView().getRootView().setBackgroundColor(Color.parseColor(backgroundColor));
        parent.setBackgroundColor(Color.parseColor(backgroundColor));

        View closeContainer = findViewById(ViewIds.closeContainer);

        // The layout may lack closeContainer, in which case showClose and the anim extra have no
        // effect.
        if (closeContainer != null) {
            closeContainer.setVisibility(showClose ? View.VISIBLE : View.GONE);
            closeContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        // overridePendingTransition takes the enter animation first, so the
                        // default is used for entering and the anim extra, which defaults to the
                        // same id, for exiting.
                        int anim =  getIntent().getIntExtra("anim", AnimIds.defaultAnimation);
                        overridePendingTransition(AnimIds.defaultAnimation,anim);
                    }
                }
            );
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Its methods are called from page script on the WebView's JavaScript thread, not the UI
     * thread; a message must be JSON with string action and data fields.
     */
    public class JsBridge {
        @JavascriptInterface
        public void postMessage(String message) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                String action = jsonObject.getString("action");

                // The value is unused; getString only enforces that data exists, otherwise the
                // message is ignored.
                jsonObject.getString("data");

                // Both known actions simply finish the activity; any other action is ignored.
                if (action.equals("close")) {
                    finish();
                } else if (action.equals("deeplink")) {
                    finish();
                }

            } catch (JSONException ex) {
                // A message without action or data, or with malformed JSON, is ignored.
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered after super.onCreate so the registry receives a fully created activity.
        com.nana.appplugin.AppPluginRegistry.register(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button closes the activity just like the close button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

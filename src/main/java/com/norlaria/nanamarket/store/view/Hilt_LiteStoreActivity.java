/*
 * Wires field injection into a store activity. The constructor registers a listener, and once the
 * activity has a context the listener asks the component held by this object to inject into it.
 */
package com.norlaria.nanamarket.store.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LiteStoreActivity extends DynamicLinkActivity {

    private boolean injected = false;

    Hilt_LiteStoreActivity() {
        _initHiltInternal();
    }

    @Override
    protected void inject() {
        // The flag makes injection run at most once, even if inject() is called again later.
        if (!injected) {
            injected = true;
            ((LiteStoreActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this))
                    .generatedComponent()).injectLiteStoreActivity(((LiteStoreActivity) UnsafeCasts.unsafeCast(this)));
        }
    }
    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {

            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
}

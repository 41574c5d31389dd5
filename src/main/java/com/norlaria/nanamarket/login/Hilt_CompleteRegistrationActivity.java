/*
 * Wires Hilt injection into CompleteRegistrationActivity: the constructor registers a
 * context-available listener, and when it fires, inject() casts this to the generated component
 * holder and hands the activity to its generated injector.
 */
package com.norlaria.nanamarket.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CompleteRegistrationActivity extends DynamicLinkActivity {
    /**
     * Set by the first inject() call, so any later call does nothing and fields are filled in
     * once.
     */
    private boolean injected = false;

    Hilt_CompleteRegistrationActivity() {
        super();
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // The listener fires during the activity's creation, once a context is attached.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((CompleteRegistrationActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectCompleteRegistrationActivity((CompleteRegistrationActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}

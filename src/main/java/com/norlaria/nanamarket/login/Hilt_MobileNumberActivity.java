/*
 * Sets up dependency injection for MobileNumberActivity: registering a listener at construction
 * means inject() runs once the activity has a context, and inject() asks the generated component's
 * injector to fill the activity's fields.
 */
package com.norlaria.nanamarket.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MobileNumberActivity extends DynamicLinkActivity {
    /**
     * Flipped on the first injection; later inject() calls return at once.
     */
    private boolean injected = false;

    Hilt_MobileNumberActivity() {
        super();
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // Defers injection until the activity has a context.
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
            ((MobileNumberActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMobileNumberActivity((MobileNumberActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}

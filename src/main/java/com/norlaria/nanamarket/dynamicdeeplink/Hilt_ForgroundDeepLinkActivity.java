/*
 * Injects ForgroundDeepLinkActivity through the inherited component as soon as the activity has a
 * Context. The constructor registers the listener, and inject casts the component to this
 * activity's own injector.
 */
package com.norlaria.nanamarket.dynamicdeeplink;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ForgroundDeepLinkActivity extends DynamicLinkActivity {
    private boolean injected3 = false;

    Hilt_ForgroundDeepLinkActivity() {
        this._initHiltInternal();
    }

    @Override
    protected void inject() {
        // injected3 stops the members from being injected twice if inject is reached again. It is
        // kept apart from any flag a superclass holds.
        if (!injected3) {
            this.injected3 = true;
            // The cast fails at runtime if the inherited generated component does not implement
            // ForgroundDeepLinkActivity_GeneratedInjector.
            ForgroundDeepLinkActivity_GeneratedInjector component = ((ForgroundDeepLinkActivity_GeneratedInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent());
            component.injectForgroundDeepLinkActivity((ForgroundDeepLinkActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    private void _initHiltInternal() {
        // The listener fires when the activity first receives its Context, so fields are set
        // before the subclass uses them.
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ForgroundDeepLinkActivity.this.inject();
            }
        });
    }
}

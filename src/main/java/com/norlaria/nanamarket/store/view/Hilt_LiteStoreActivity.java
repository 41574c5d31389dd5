package com.norlaria.nanamarket.store.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity;

import vg.c_2;
import vg.e_2;

public abstract class Hilt_LiteStoreActivity extends DynamicLinkActivity {

    private boolean injected = false;

    Hilt_LiteStoreActivity() {
        _initHiltInternal();
    }

    @Override
    protected void inject() {
        // The flag keeps injection to a single run, even if inject() is called again after the
        // listener has fired.
        if (!injected) {
            injected = true;
            ((LiteStoreActivityComponent) ((c_2) e_2.a(this))
                    .generatedComponent()).inject(((LiteStoreActivity) e_2.a(this)));
        }
    }
    private void _initHiltInternal() {
        // Injection waits until a context is available, because the activity has no context yet
        // when the constructor runs.
        addOnContextAvailableListener(new OnContextAvailableListener() {

            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
}

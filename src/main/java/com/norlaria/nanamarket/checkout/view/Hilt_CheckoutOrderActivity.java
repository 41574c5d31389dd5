/*
 * Hilt injects CheckoutOrderActivity through this base class. The base class sits below
 * DynamicLinkActivity and gets its component through that parent chain. A context-available
 * listener registered in the constructor calls inject, and the injected flag limits injection to
 * one run per instance.
 */
package com.norlaria.nanamarket.checkout.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CheckoutOrderActivity extends DynamicLinkActivity {

  private boolean injected = false;

  Hilt_CheckoutOrderActivity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Overrides the parent's inject without calling it. The component comes from casting this to
   * GeneratedComponentManagerHolder, so a parent in the chain must implement that interface.
   */
  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((CheckoutOrderActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(
          this)).generatedComponent()).injectCheckoutOrderActivity((CheckoutOrderActivity) UnsafeCasts
          .unsafeCast(this));
    }
  }
}

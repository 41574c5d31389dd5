/*
 * Injects AnnouncementsActivity once its context becomes available. The constructor registers a
 * listener that calls inject(), and inject() reaches the component by casting this instance to
 * GeneratedComponentManagerHolder.
 */
package com.norlaria.nanamarket_v2.presentation.announcements;

import android.content.Context;

import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_AnnouncementsActivity extends DynamicLinkActivity {
  /**
   * Set before injecting, so later inject() calls from the listener or elsewhere return without
   * injecting again.
   */
  private boolean injected8 = false;

  Hilt_AnnouncementsActivity() {
    _initHiltInternal();
  }

  @Override
  protected void inject() {
    if (!injected8) {
      injected8 = true;
      ((AnnouncementsActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAnnouncementsActivity((AnnouncementsActivity) UnsafeCasts.unsafeCast(this));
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

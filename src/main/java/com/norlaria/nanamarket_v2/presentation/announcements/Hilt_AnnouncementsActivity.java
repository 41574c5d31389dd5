package com.norlaria.nanamarket_v2.presentation.announcements;

import android.content.Context;

import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity;

import contextaware.OnContextAvailableListener;

import hiltsupport.ActivityUnwrapper;
import hiltsupport.GeneratedComponentHolder;

public abstract class Hilt_AnnouncementsActivity extends DynamicLinkActivity {
  private boolean injected8 = false;

  Hilt_AnnouncementsActivity() {
    _initHiltInternal();
  }

  @Override
  protected void inject() {
    if (!injected8) {
      injected8 = true;
      ((AnnouncementsActivityComponent) ((GeneratedComponentHolder) ActivityUnwrapper.unwrap(this)).generatedComponent()).inject((AnnouncementsActivity) ActivityUnwrapper.unwrap(this));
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

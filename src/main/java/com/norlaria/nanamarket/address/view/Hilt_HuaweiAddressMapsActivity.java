/*
 * Gives the Huawei address-map screen its Hilt injection and New Relic lifecycle reporting. Once a
 * Context is available, a listener registered in the constructor calls inject. inject lazily
 * creates the ActivityComponentManager, casts its component to the screen's injector and injects
 * the concrete subclass. Start and stop callbacks are forwarded to ApplicationStateMonitor after
 * the superclass runs.
 */
package com.norlaria.nanamarket.address.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

@Instrumented public abstract class Hilt_HuaweiAddressMapsActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {
  /**
   * Volatile, so the double-checked read in componentManager needs no lock after the manager is
   * first published.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentManagerLock;
  private boolean injected;

  Hilt_HuaweiAddressMapsActivity() {
    super();
    this.componentManagerLock = new Object();
    this.injected = false;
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

  public final ActivityComponentManager componentManager() {
    // Double-checked creation: at most one manager per instance, and the lock is taken only while
    // it is still null.
    if (this.componentManager == null) {
      synchronized (this.componentManagerLock) {
        if (this.componentManager == null) {
          this.componentManager = createComponentManager();
        }
      }
    }
    return this.componentManager;
  }

  /**
   * Called only from inside the lock in componentManager; a subclass may override it to supply a
   * different manager.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's activity factory wraps the superclass default, which handles ViewModels Hilt does not
    // provide.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    // The flag guards against the listener or a subclass injecting twice.
    if (!this.injected) {
      this.injected = true;
      ((HuaweiAddressMapsActivity_GeneratedInjector) generatedComponent()).injectHuaweiAddressMapsActivity((HuaweiAddressMapsActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void _nr_setTrace(Trace trace) {}

  @Override
  protected void onStart() {
    super.onStart();
    // The monitor is notified only after the superclass onStart has completed.
    ApplicationStateMonitor.getInstance().activityStarted();
  }

  @Override
  protected void onStop() {
    super.onStop();
    ApplicationStateMonitor.getInstance().activityStopped();
  }
}

/*
 * Base activity that injects dependencies into ProductItemDetailsActivity and reports its start
 * and stop to the monitoring agent. The constructor only registers a context listener. Once the
 * context is available, that listener calls inject(), which gets the component from the lazily
 * built ActivityComponentManager and hands the concrete activity to its generated injector. View
 * models come from a factory tied to the same activity, and onStart and onStop feed the agent's
 * shared application state monitor.
 */
package com.norlaria.nanamarket.product;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

@Instrumented
public abstract class Hilt_ProductItemDetailsActivity
    extends AppCompatActivity
    implements GeneratedComponentManagerHolder, TraceFieldInterface {

  /**
   * Volatile so that a manager built on one thread is seen fully built by other threads that read
   * it without taking the lock.
   */
  private volatile ActivityComponentManager cachedComponentManager;

  public Trace trace;

  private final Object lock = new Object();

  private boolean injected = false;

  Hilt_ProductItemDetailsActivity() {
    _initHiltInternal();
  }

  /**
   * Double-checked creation: the lock is taken only while no manager exists, and the inner check
   * stops two racing threads from each building one.
   */
  public final ActivityComponentManager componentManager() {
    if (cachedComponentManager == null) {
      synchronized (lock) {
        if (cachedComponentManager == null) {
          cachedComponentManager = createComponentManager();
        }
      }
    }
    return cachedComponentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    // The flag is set before injecting, so any later call does nothing and fields are injected
    // once per instance.
    if (!injected) {
      injected = true;
      ((ProductItemDetailsActivity_GeneratedInjector) generatedComponent())
          .injectProductItemDetailsActivity((ProductItemDetailsActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  @Override
  public void _nr_setTrace(Trace trace) {
    try {
      this.trace = trace;
    } catch (Exception ignored) {}
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onStart() {
    super.onStart();
    ApplicationStateMonitor.getInstance().activityStarted();
  }

  @Override
  protected void onStop() {
    super.onStop();
    ApplicationStateMonitor.getInstance().activityStopped();
  }
}

/*
 * Hilt injects CustomerSupportActivity through this base activity, which also tells a monitoring
 * agent when the activity starts and stops. Both constructors register a listener that calls
 * inject when the context becomes available. inject takes the generated component from a lazily
 * created ActivityComponentManager and passes itself to the CustomerSupportActivity injector, at
 * most once per instance. The same component manager backs generatedComponent, componentManager
 * and the Hilt view model factory.
 */
package com.norlaria.nanamarket.chat;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

@Instrumented
public abstract class Hilt_CustomerSupportActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {

  /**
   * Written only inside the lock. Volatile makes the value visible to the lock-free fast path.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject, so repeated context callbacks inject only the first time.
   */
  private boolean injected = false;

  Hilt_CustomerSupportActivity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Runs inject as soon as the context exists in onCreate, before the subclass body continues
    // past its super.onCreate call.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public GeneratedComponentManager<?> componentManager() {
    return lazyComponentManager();
  }

  /**
   * Creates the component manager. This method is <b>not</b> thread safe and should only be called
   * from {@link #lazyComponentManager()}.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return lazyComponentManager().generatedComponent();
  }

  /**
   * Lazily initialize our {@link ActivityComponentManager}.
   */
  public final ActivityComponentManager lazyComponentManager() {
    // Creates the manager at most once: threads that find it null recheck under
    // componentManagerLock before creating it.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt view models obtained through this activity come from the Hilt factory. Other view
    // models go to the wrapped default factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((CustomerSupportActivity_GeneratedInjector) generatedComponent()).injectCustomerSupportActivity((CustomerSupportActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  Hilt_CustomerSupportActivity(int contentLayoutId) {
    super(contentLayoutId);
    _initHiltInternal();
  }
  /**
   * Trace supplied by the monitoring agent through _nr_setTrace.
   */
  public Trace _nr_trace;
  @Override
  public void _nr_setTrace(Trace nr_trace) {
    try {
      this._nr_trace = nr_trace;
    } catch (Exception e) {
    }
  }
  @Override
  protected void onStart(){
    super.onStart();
    final ApplicationStateMonitor stateMonitor = ApplicationStateMonitor.getInstance();
    stateMonitor.activityStarted();
  }

  @Override
  protected void onStop(){
    super.onStop();
    final ApplicationStateMonitor stateMonitor = ApplicationStateMonitor.getInstance();
    // Reported after super.onStop, which pairs with the activityStarted call in onStart.
    stateMonitor.activityStopped();
  }
}

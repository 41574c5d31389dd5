/*
 * Hilt injects ChatActivity through this base activity, and it also reports the activity's
 * visibility to a monitoring agent. Each constructor registers a context-available listener that
 * calls inject. inject asks the lazily built ActivityComponentManager for its generated component
 * and casts it to the ChatActivity injector. The injected flag keeps injection to one run per
 * instance. onStart and onStop report to ApplicationStateMonitor after the framework callbacks
 * have run.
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
public abstract class Hilt_ChatActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {

  /**
   * Volatile, so the unlocked null check in lazyComponentManager sees a manager that another
   * thread has fully published.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the injector call, so a second context-available callback on the same instance does
   * nothing.
   */
  private boolean injected = false;

  Hilt_ChatActivity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // The listener fires once the activity's context is ready during onCreate. Subclass code that
    // runs after super.onCreate can therefore use injected fields.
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
    // Double-checked locking. The first check skips the lock once the manager exists. The second
    // check stops two threads that both saw null from creating two managers.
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
    // Wraps the default factory so that Hilt view models requested by this activity receive their
    // dependencies.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((ChatActivity_GeneratedInjector) generatedComponent()).injectChatActivity((ChatActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  Hilt_ChatActivity(int contentLayoutId) {
    super(contentLayoutId);
    _initHiltInternal();
  }
  /**
   * Holds the Trace handed in through _nr_setTrace for the monitoring agent.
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
    // Reported after super.onStart, so the monitor counts the activity only once the framework has
    // started it.
    stateMonitor.activityStarted();
  }

  @Override
  protected void onStop(){
    super.onStop();
    final ApplicationStateMonitor stateMonitor = ApplicationStateMonitor.getInstance();
    stateMonitor.activityStopped();
  }
}

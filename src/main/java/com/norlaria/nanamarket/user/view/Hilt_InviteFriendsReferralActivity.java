/*
 * Base activity for the invite-friends referral screen that connects it to Hilt injection and
 * lifecycle reporting. Construction registers a listener so that the first available context
 * triggers inject(). inject() obtains the activity component from a lazily created
 * ActivityComponentManager and injects the concrete InviteFriendsReferralActivity. The default
 * view-model factory is wrapped for injected view models, and onStart and onStop notify
 * ApplicationStateMonitor.
 */
package com.norlaria.nanamarket.user.view;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Base class that injects the activity through its Hilt component as soon as a context is available.
 */
@Instrumented
public abstract class Hilt_InviteFriendsReferralActivity extends AppCompatActivity implements GeneratedComponentManagerHolder,TraceFieldInterface {

  /**
   * Volatile so that the manager written under the lock is seen whole by threads that skip the
   * lock.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Ensures that only the first context-available event performs injection.
   */
  private boolean injected = false;

  Hilt_InviteFriendsReferralActivity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Added in the constructor so it is in place before the context exists, which means injection
    // happens before subclass onCreate code runs.
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager componentManager() {
    // Double-checked locking creates one manager per activity even if threads race, and skips the
    // lock once the manager exists.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden to change the behavior of the
   * {@link #componentManager()}, but clients should not call this method directly and instead
   * access the generated component through {@link #generatedComponent()}.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      // The flag is flipped first, so a second call, even a nested one, returns without injecting.
      injected = true;
      ((InviteFriendsReferralActivity_GeneratedInjector) generatedComponent())
          .injectInviteFriendsReferralActivity(((InviteFriendsReferralActivity) UnsafeCasts.unsafeCast(this)));
    }
  }
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Injected view models come from the wrapping factory, and everything else is delegated to the
    // inherited default.
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Called after the platform start so the monitor sees the activity only once it has fully
    // started.
    ApplicationStateMonitor.getInstance().activityStarted();
  }

  @Override
  protected void onStop(){
    super.onStop() ;
    ApplicationStateMonitor.getInstance().activityStopped();
  }
  @Override
  public void _nr_setTrace(Trace nr_trace) {
    try {
      this.trace = nr_trace;
    } catch (Exception e) {
      //Keep going
    }
  }
  /**
   * Holds the most recent trace handed to _nr_setTrace.
   */
  public Trace trace;
}

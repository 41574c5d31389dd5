/*
 * Base for QuestionGroupActivity that adds Hilt field injection and New Relic tracing to an
 * AppCompatActivity. The constructor registers a listener that calls inject() once the context is
 * available. inject() gets the component through generatedComponent(), which lazily builds a
 * single ActivityComponentManager. The default ViewModel factory is wrapped so Hilt ViewModels
 * resolve, and onStart and onStop report to ApplicationStateMonitor after the framework callbacks
 * run.
 */
package com.norlaria.nanamarket_v2.presentation.helpcenter;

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
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

@Instrumented
public abstract class Hilt_QuestionGroupActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {
  /**
   * Volatile, so a thread that reads it as non-null also sees the fully built manager in the
   * unlocked check below.
   */
  private volatile ActivityComponentManager componentManagerCache;

  private final Object lock = new Object();

  /**
   * Set before the injector call, so any second inject() call does nothing.
   */
  private boolean injected = false;
  public Trace _nr_trace;

  Hilt_QuestionGroupActivity() {
    _initHiltInternal();
  }

  public final ActivityComponentManager componentManager() {
    if (componentManagerCache == null) {
      synchronized (lock) {
        // The second null check under the lock stops two racing callers from each creating a
        // manager, so only the first assigns one.
        if (componentManagerCache == null) {
          componentManagerCache = createComponentManager();
        }
      }
    }
    return componentManagerCache;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((QuestionGroupActivity_GeneratedInjector) generatedComponent()).injectQuestionGroupActivity((QuestionGroupActivity) UnsafeCasts.unsafeCast(this));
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

  @Override
  public void _nr_setTrace(Trace trace) {
    try {
      _nr_trace = trace;
    } catch (Exception e) {}
  }

  /**
   * Overridable hook that componentManager() calls at most once per instance.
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
    // Passing the superclass factory lets Hilt's factory use it for ViewModels that Hilt does not
    // provide.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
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

/*
 * Adds dependency injection to DynamicLinkActivity and reports its start and stop to
 * ApplicationStateMonitor. The constructor registers a context listener that calls inject. inject
 * fetches the activity component through componentManager, which is created lazily once under a
 * lock, and casts it to DynamicLinkActivity_GeneratedInjector. The default view-model factory is
 * wrapped so that view models resolve from the same component.
 */
package com.norlaria.nanamarket.dynamicdeeplink.view;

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
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

@Instrumented
public abstract class Hilt_DynamicLinkActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {
    public Trace _nr_trace;
    /**
     * volatile, so the unlocked null check in componentManager sees a fully built manager once
     * another thread publishes it.
     */
    private volatile ActivityComponentManager componentManagerInstance;
    private final Object lock;
    private boolean injected;

    /**
     * Registering in the constructor makes injection run when the Context becomes available during
     * onCreate, before subclass code reads injected fields.
     */
    Hilt_DynamicLinkActivity() {
        this.lock = new Object();
        this.injected = false;
        this._initHiltInternal();
    }

    public final ActivityComponentManager componentManager() {
        // The check is done twice. The locked second check stops two callers that both saw null
        // from creating two managers, so generatedComponent always comes from one instance.
        if (this.componentManagerInstance == null) {
            synchronized (this.lock) {
                if (this.componentManagerInstance == null) {
                    this.componentManagerInstance = this.createComponentManager();
                }
            }
        }

        return this.componentManagerInstance;
    }

    protected void inject() {
        // The flag keeps a repeated call from injecting members twice.
        if (!this.injected) {
            this.injected = true;
            ((DynamicLinkActivity_GeneratedInjector) this.generatedComponent()).injectDynamicLinkActivity((DynamicLinkActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    private void _initHiltInternal() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_DynamicLinkActivity.this.inject();
            }
        });
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception e) {
        }
    }

    /**
     * An overridable factory, called at most once per activity, from inside the lock in
     * componentManager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt view models come from this activity's component, and the framework factory is the
        // fallback.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The monitor is told only after super.onStart has completed.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}

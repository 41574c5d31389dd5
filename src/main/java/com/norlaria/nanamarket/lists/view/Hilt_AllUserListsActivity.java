/*
 * Adds dependency injection to AllUserListsActivity and sends its start and stop to
 * ApplicationStateMonitor. The class implements GeneratedComponentManager directly, and
 * generatedComponent forwards to a lazily built ActivityComponentManager. A context listener from
 * the constructor calls inject, which casts that component to
 * AllUserListsActivity_GeneratedInjector. The default view-model factory is wrapped around the
 * same component.
 */
package com.norlaria.nanamarket.lists.view;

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
import dagger.hilt.internal.UnsafeCasts;

@Instrumented
public abstract class Hilt_AllUserListsActivity extends AppCompatActivity implements GeneratedComponentManager<Object>, TraceFieldInterface {
    public Trace _nr_trace;
    /**
     * volatile, so the double-checked read in componentManager sees a complete object.
     */
    private volatile ActivityComponentManager componentManagerInstance;
    private final Object lock;
    private boolean injected;

    /**
     * The listener is registered before onCreate, so inject runs once the Context arrives, before
     * the subclass reads injected fields.
     */
    Hilt_AllUserListsActivity() {
        this.lock = new Object();
        this.injected = false;
        this._initHiltInternal();
    }

    public final ActivityComponentManager componentManager() {
        // The second null check under the lock keeps concurrent first calls from creating two
        // managers. Each call then returns the same instance.
        if (this.componentManagerInstance == null) {
            synchronized(this.lock) {
                if (this.componentManagerInstance == null) {
                    this.componentManagerInstance = this.createComponentManager();
                }
            }
        }

        return this.componentManagerInstance;
    }

    protected void inject() {
        // Guards against injecting a second time when inject is reached again.
        if (!this.injected) {
            this.injected = true;
            ((AllUserListsActivity_GeneratedInjector)this.generatedComponent()).injectAllUserListsActivity((AllUserListsActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    private void _initHiltInternal() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_AllUserListsActivity.this.inject();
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
     * Runs at most once, from inside the lock in componentManager. It can be overridden to return
     * a different manager.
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
        // The framework factory is kept as the fallback for view models this component does not
        // provide.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The monitor is called only after super.onStart has run.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}

/*
 * Base activity for AllUserAddressesActivity that wires in Hilt field injection and reports
 * lifecycle changes to the New Relic agent. The constructor registers a listener that calls
 * inject() once a context exists. inject() asks the lazily built ActivityComponentManager for the
 * activity component and injects the subclass one time. ViewModels come from a Hilt-aware factory
 * wrapping the default one.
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

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

@Instrumented
public abstract class Hilt_AllUserAddressesActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {
    public Trace _nr_trace;
    /**
     * Volatile so the unsynchronized first read in componentManager() sees a fully built manager
     * published by another thread; null until first use.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_AllUserAddressesActivity() {
        // Injection waits for the listener because no context exists during construction; it runs
        // when the context becomes available in onCreate.
        this._initHiltInternal();
    }

    // Lazily creates the component manager using double-checked locking.
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    /**
     * Overridable hook; componentManager() calls it at most once per instance.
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
        // The superclass factory is passed as a delegate, so ViewModels that Hilt does not provide
        // are still created the usual way.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        // The flag is set before injecting, so repeat calls do nothing. The cast assumes this
        // object is an AllUserAddressesActivity whose component implements its injector interface.
        if (!this.injected) {
            this.injected = true;
            ((AllUserAddressesActivity_GeneratedInjector) this.generatedComponent()).injectAllUserAddressesActivity((AllUserAddressesActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStopped() in onStop so the agent can track the app moving between
        // foreground and background.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    private void _initHiltInternal() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_AllUserAddressesActivity.this.inject();
            }
        });
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception exception) {
        }

    }
}

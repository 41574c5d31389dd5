/*
 * Gives FavouritePastActivity dependency injection and reports its start and stop to
 * ApplicationStateMonitor. A context listener added in the constructor calls inject. inject gets
 * the component from a lazily created ActivityComponentManager and casts it to
 * FavouritePastActivity_GeneratedInjector. The same component also backs the wrapped default
 * view-model factory.
 */
package com.norlaria.nanamarket.favourite.view;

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
public abstract class Hilt_FavouritePastActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {
    public Trace _nr_trace;
    /**
     * volatile, so that a reader outside the lock never sees a partly built manager.
     */
    private volatile ActivityComponentManager componentManagerInstance;
    private final Object lock;
    private boolean injected;

    /**
     * The listener is added here so that injection happens as soon as onCreate makes the Context
     * available, ahead of any subclass use of injected fields.
     */
    Hilt_FavouritePastActivity() {
        this.lock = new Object();
        this.injected = false;
        this._initHiltInternal();
    }

    public final ActivityComponentManager componentManager() {
        // The null check runs again under the lock. Two threads that both saw null cannot then
        // build two managers, and every caller gets the same component.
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
        // injected makes a second call a no-op, so members are set once.
        if (!this.injected) {
            this.injected = true;
            ((FavouritePastActivity_GeneratedInjector)this.generatedComponent()).injectFavouritePastActivity((FavouritePastActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    private void _initHiltInternal() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_FavouritePastActivity.this.inject();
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
     * Called at most once, inside the lock in componentManager. A subclass may override it to
     * supply another manager.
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
        // Wraps the framework factory, so injected view models resolve from this component and
        // other view models fall back to it.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported after super.onStart returns.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}

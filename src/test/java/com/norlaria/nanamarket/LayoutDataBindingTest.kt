/*
 * Inflates the splash screen layout through DataBindingUtil and checks that the generated
 * SplashscreenBinding exposes the layout's views with their starting visibilities, and that the
 * binding is found again from its root view.
 */
package com.norlaria.nanamarket

import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import r8.SplashscreenBinding

/** A layout tagged "layout/NAME_0" inflates through DataBindingUtil, the app's mapper, to its generated r8 binding. */
@RunWith(RobolectricTestRunner::class)
class LayoutDataBindingTest {

    @Test
    fun taggedLayoutInflatesToItsBindingWithItsViews() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        val binding = DataBindingUtil.inflate<SplashscreenBinding>(inflater, R.layout.splashscreen, null, false)

        assertSame(binding.retryButton, binding.root.findViewById(R.id.retry_button))
        assertEquals(View.VISIBLE, binding.loadingView.visibility)
        assertEquals(View.GONE, binding.errorLayout.visibility)
        assertEquals(View.GONE, binding.networkErrorLayout.visibility)
        // getBinding returns the binding tied to the root when it was inflated, so getting the
        // same instance back shows the root belongs to this binding.
        assertSame(binding, DataBindingUtil.getBinding<SplashscreenBinding>(binding.root))
    }
}

/*
 * Base activity that builds each screen's context with a resolved language. When an override
 * configuration is applied, it replaces that configuration with the base context's configuration,
 * keeping only the requested ui mode.
 */
package com.norlaria.nanamarket

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import locale.LanguageResolver
import localization.ContextWrapperFactory

abstract class CoreActivity : DynamicLinkActivity() {
    @JvmField
    var viewCache2: MutableMap<Int, View> = mutableMapOf()

    // Takes the base context's configuration but keeps the requested ui mode.
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.let {
            val uiMode = it.uiMode
            // setTo overwrites every field, uiMode included, which is why the requested value is
            // saved before this call and written back after it.
            it.setTo(baseContext.resources.configuration)
            it.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    // Wraps the base context with the resolved language.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            ContextWrapperFactory().wrap(
                newBase,
                LanguageResolver.resolve(newBase)
            )
        )
    }

}

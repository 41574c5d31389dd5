/*
 * A Boolean delegate that copies each value assigned to it onto the enabled state of the
 * fragment's scrollToggle.
 */
package sa.pellario.store.presentation

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class EnabledProperty(
    initialValue: Boolean,
    private val fragment: StoreFragment,
) : ObservableProperty<Boolean>(initialValue) {
    /**
     * ObservableProperty calls this after every set, even one with an unchanged value. The initial
     * value is never pushed to the view.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Boolean,
        newValue: Boolean,
    ) {
        StoreFragment.getMainBindingOf(fragment).scrollToggle.isEnabled = newValue
    }
}

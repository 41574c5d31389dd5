package viewmodel

import androidx.databinding.ObservableBoolean

/** Whether the replacement options of a product are shown. */
class ProductReplaceOptionViewModel {
    val visible = ObservableBoolean()

    fun setVisible(visible: Boolean) = this.visible.set(visible)
}

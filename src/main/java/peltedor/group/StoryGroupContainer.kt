/*
 * Hosts one story group view in a FrameLayout and refreshes it when the group item changes. At
 * construction the view comes from config.group.groupViewFactory, or from
 * DefaultStoryGroupViewFactory when that is null, and is added at wrap-content size. Each
 * assignment to peltedorGroupItem goes through an observable delegate whose afterChange passes the
 * item's c() result to populateView.
 */
package peltedor.group

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.fentavio.peltedor.config.PeltedorConfig
import com.fentavio.peltedor.config.styling.group.StoryGroupView
import com.fentavio.peltedor.data.b0_2

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class StoryGroupContainer(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int,
    val config: PeltedorConfig
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Must be declared before peltedorGroupItem, because the delegated property reads this field
     * during initialisation; the item starts as null.
     */
    private val groupItemDelegate = GroupItemDelegate(null, this)

    internal var storyGroupView: StoryGroupView? = null

    var peltedorGroupItem by groupItemDelegate

    init {
        storyGroupView = (config.group.groupViewFactory ?: DefaultStoryGroupViewFactory(context, config)).createView()
            addView(
                storyGroupView,
                LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
    }

    // Repopulates the group view whenever the group item changes.
    private class GroupItemDelegate constructor(
        initialValue: b0_2?,
        private val container: StoryGroupContainer
    ) : ObservableProperty<b0_2?>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: b0_2?, newValue: b0_2?) {
            // Runs after every assignment, even when the value is unchanged. A null item sends
            // null to populateView, and nothing happens while storyGroupView is null.
            container.storyGroupView?.populateView(container.peltedorGroupItem?.c())
        }
    }

}

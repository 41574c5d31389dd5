/*
 * Supplies the fallback group view. Each createView call builds a new a_2 from the stored context
 * and config, and StoryGroupContainer uses it when the config names no factory.
 */
package peltedor.group

import android.content.Context

import com.fentavio.peltedor.config.PeltedorConfig
import com.fentavio.peltedor.config.styling.group.StoryGroupView
import com.fentavio.peltedor.config.styling.group.StoryGroupViewFactory
import com.fentavio.peltedor.storylylist.a_2

internal class DefaultStoryGroupViewFactory(
    val context: Context,
    val config: PeltedorConfig
) : StoryGroupViewFactory() {

    override fun createView(): StoryGroupView {
        return a_2(context, config)
    }
}

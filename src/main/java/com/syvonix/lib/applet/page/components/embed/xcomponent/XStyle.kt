/*
 * Width and height of an embedded component, in dp.
 */
package com.syvonix.lib.applet.page.components.embed.xcomponent

import androidx.annotation.Keep

@Keep
data class XStyle(val width: Float, val height: Float)

// Stand-in for New Relic's BitmapFactoryInstrumentation (com.newrelic.agent:android-agent): the BitmapFactory calls themselves, untimed.
package com.newrelic.agent.android.instrumentation

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapFactoryInstrumentation {
    @JvmStatic
    fun decodeFile(pathName: String?): Bitmap? = BitmapFactory.decodeFile(pathName)

    @JvmStatic
    fun decodeResource(res: Resources, id: Int): Bitmap? = BitmapFactory.decodeResource(res, id)
}

package fonts

import android.graphics.Typeface

/** A layer's font: a typeface at hand, or one named for the device to look up; neither is the default. */
class FontInfo(val typeface: Typeface? = null, val name: String? = null)

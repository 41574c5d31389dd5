package target

import android.graphics.Bitmap
import com.bumptech.glide.request.target.Target

/** An image load Glide runs for its size alone. */
typealias LoadTarget = Target<Bitmap>

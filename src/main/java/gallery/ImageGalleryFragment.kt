/*
 * Builds a full-screen gallery in code: a black frame holds a ViewPager2 of pictures, with a page
 * counter drawn over it. The picture URLs, the start page and the two switches are read from the
 * arguments that newInstance writes. Each read of images goes back to those arguments. Each page
 * is an ImageView that Glide fills. The page callback keeps the counter text in step with the
 * swipe.
 */
package gallery

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide

/** Full-screen pictures to swipe through, opened at one of them; back closes it. */
class ImageGalleryFragment : Fragment() {
    private val images get() = requireArguments().getStringArrayList(IMAGES).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The frame is clickable so taps on the gallery are consumed and don't fall through to the
        // views behind it.
        val root = FrameLayout(requireContext()).apply { setBackgroundColor(Color.BLACK); isClickable = true }
        val pager = ViewPager2(requireContext())
        val counter = TextView(requireContext()).apply { setTextColor(Color.WHITE); setPadding(32, 32, 32, 32) }
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val view = holder.itemView as ImageView
                Glide.with(view).load(images[position]).into(view)
                // With closeOnTap set, tapping any picture pops the back stack and closes the
                // gallery.
                if (requireArguments().getBoolean(CLOSE_ON_TAP)) view.setOnClickListener { parentFragmentManager.popBackStack() }
            }

            override fun getItemCount() = images.size
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The counter is one-based, so the third page of five reads "3 / 5".
                counter.text = "${position + 1} / ${images.size}"
            }
        })
        // This jumps without animation, so the gallery opens straight at the requested picture.
        pager.setCurrentItem(requireArguments().getInt(POSITION), false)
        counter.visibility = if (requireArguments().getBoolean(SHOW_COUNTER)) View.VISIBLE else View.GONE
        root.addView(pager)
        root.addView(counter)
        return root
    }

    companion object {
        private const val IMAGES = "IMAGES"
        private const val POSITION = "POSITION"
        private const val SHOW_COUNTER = "SHOW_COUNTER"
        private const val CLOSE_ON_TAP = "CLOSE_ON_TAP"

        /**
         * Settings are stored in the arguments rather than in fields because arguments survive the
         * fragment being recreated.
         */
        @JvmStatic
        fun newInstance(images: ArrayList<String>, position: Int, showCounter: Boolean, closeOnTap: Boolean) =
            ImageGalleryFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(IMAGES, images)
                    putInt(POSITION, position)
                    putBoolean(SHOW_COUNTER, showCounter)
                    putBoolean(CLOSE_ON_TAP, closeOnTap)
                }
            }
    }
}

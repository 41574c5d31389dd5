/*
 * Pages a product's pictures, each page a single-picture gallery with no counter and no close on
 * tap. Returning POSITION_NONE makes the pager rebuild every page after each setImages call.
 */
package gallery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** The product's pictures, its main one first, a page each. */
@Suppress("DEPRECATION")
class ProductImagesAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val images = ArrayList<String>()

    fun setImages(all: List<String>, mainImage: String) {
        images.clear()
        if (mainImage.isNotEmpty()) images.add(mainImage)
        // The main picture is removed from the rest, so all = [a, b, c] with main b gives the
        // pages b, a, c.
        images.addAll(all.filter { it != mainImage })
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment =
        ImageGalleryFragment.newInstance(arrayListOf(images[position]), 0, false, false)

    override fun getCount() = images.size

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}

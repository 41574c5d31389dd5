/*
 * Robolectric tests for pieces of the stories library: product-feed placeholder parsing, the
 * product detail sheet's variant and buy-now flow, a text layer's rendering and a group
 * container's title, and the memory and disk story caches. Every test uses the same
 * AppCompatActivity and default config, built once per test instance.
 */
package com.fentavio.peltedor

import android.graphics.Color
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import cache.CacheConfig
import cache.StoryCacheManager
import com.fentavio.peltedor.config.PeltedorConfig
import com.fentavio.peltedor.config.styling.TextDecorationType
import com.fentavio.peltedor.data.PeltedorGroupItem
import com.fentavio.peltedor.data.PeltedorLayerItem
import com.fentavio.peltedor.data.b0_2
import com.fentavio.peltedor.data.managers.product.STRCart
import com.fentavio.peltedor.data.managers.product.STRCartEventResult
import com.fentavio.peltedor.data.managers.product.STRProductItem
import com.fentavio.peltedor.data.managers.product.STRProductVariant
import com.fentavio.peltedor.data.managers.product.feed.ProductFieldType
import com.fentavio.peltedor.storylypresenter.product.productdetail.ProductDetailView
import com.fentavio.peltedor.storylypresenter.storylylayer.TextLayerView
import layerview.SafeFrame
import model.TextLayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import peltedor.group.StoryGroupContainer
import product.feed.ImageProductField
import product.feed.ProductFeedParser
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoriesLibraryTest {
    private val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
    private val config = PeltedorConfig()

    @Test
    fun productFeedPlaceholdersAreParsedByProfile() {
        // Android's regex (ICU) reads the parser's [:alnum:] as letters and digits, the JVM's as the letters of
        // ":alnum": these profile keys are spelled so that both agree.
        val story = JSONObject("""{"title":"@{p_luna_title}","media":["@{p_luna_image_2}","@{p_alma_pid}"],"x":"@{p_mal_nothing}"}""")
        val fields = ProductFeedParser().parseStory(story)
        // Placeholders are grouped by the word after p_, and within a group the fields keep the
        // order they are met in: title first, then image.
        assertEquals(listOf(ProductFieldType.Title, ProductFieldType.Image), fields["luna"]!!.map { it.type })
        // The number after image_ becomes the field's id, here 2.
        assertEquals(2, (fields["luna"]!![1] as ImageProductField).id)
        assertEquals(listOf(ProductFieldType.ProductID), fields["alma"]!!.map { it.type })
        // A key seen only with unknown fields keeps an empty list; an image index past Int drops everything.
        assertEquals(emptyList<Any>(), fields["mal"])
        assertEquals(emptyMap<String, Any>(), ProductFeedParser().parseStory(JSONObject("""{"a":"@{p_ma_image_99999999999}"}""")))
    }

    @Test
    fun pickingAVariantChoosesItsProductAndBuyNowShowsTheCartSheet() {
        val small = STRProductItem("P1", "Milk 1 L", 6f, variants = listOf(STRProductVariant("1 L", "size")))
        val large = STRProductItem("P2", "Milk 2 L", 11f, variants = listOf(STRProductVariant("2 L", "size")))
        val selected = mutableListOf<STRProductItem?>()
        var asked: Pair<STRProductItem, Int>? = null
        var answer: ((STRCart) -> Unit)? = null
        var refuse: ((STRCartEventResult) -> Unit)? = null
        // The first lambda records what the sheet asks the cart for and keeps its success and
        // failure callbacks, so the test can answer later. The second records each product the
        // sheet selects.
        val view = ProductDetailView(activity, config, listOf(small, large), { product, quantity, ok, fail ->
            asked = product to quantity; answer = ok; refuse = fail
        }, { selected += it })
        activity.setContentView(view)

        (view.variantSelector.getChildAt(1) as Button).performClick()
        // Only the clicked variant's product is reported, once.
        assertEquals(listOf<STRProductItem?>(large), selected)
        view.buyNowButton.performClick()
        assertEquals(large to 1, asked)
        // While the cart request is pending, buy now and the variant buttons are disabled.
        assertTrue(!view.buyNowButton.isEnabled && !view.variantSelector.getChildAt(0).isEnabled)

        refuse!!(STRCartEventResult("Out of stock"))
        // The failure's UI update is posted to the main looper, so the looper is idled before the
        // error text is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertEquals("Out of stock", view.errorText.text.toString())
        assertTrue(view.buyNowButton.isEnabled)
        answer!!(STRCart(listOf(large to 1)))
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // A successful cart answer opens the cart sheet as a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun textLayerDrawsItsTextAndGroupContainerShowsItsGroup() {
        val layer = TextLayer("Half price", textSize = 5f, lineHeight = 6f, textColor = TextLayer.LayerColor(Color.RED),
            textDecoration = TextDecorationType.STRIKE_THROUGH)
        val view = TextLayerView(activity, config, null)
        view.bindLayer(PeltedorLayerItem(layer, width = 50f, height = 10f))
        // In this 1000 px frame each layer value comes out ten times larger: width 50 gives 500 px
        // and text size 5 gives 50 px.
        view.applySafeFrame(SafeFrame(0f, 0f, 1000f, 1000f))
        // The text view sits one level down, inside the layer's first child group.
        val text = (view.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView
        assertEquals(50f, text.textSize)
        assertEquals(Color.RED, text.currentTextColor)
        // The STRIKE_THROUGH decoration becomes exactly one StrikethroughSpan over the text.
        assertEquals(1, (text.text as Spanned).getSpans(0, text.text.length, StrikethroughSpan::class.java).size)
        assertEquals(500, view.layoutParams.width)

        val container = StoryGroupContainer(activity, null, 0, config)
        // Assigning the item builds storyGroupView, whose first child shows the group's title.
        container.peltedorGroupItem = b0_2(PeltedorGroupItem("Weekly offers", null))
        assertEquals("Weekly offers", ((container.storyGroupView!!).getChildAt(0) as TextView).text)
    }

    @Test
    fun storyCacheKeepsWhatFitsAndEvictsTheLeastRecentlyUsed() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "stories")
        val caches = StoryCacheManager(CacheConfig(dir, 4096, maxMemory = 1, minCacheSize = 2), null)
        val memory = caches.getMemoryCache()
        // getMemoryCache returns the same instance on each call, so entries put through one
        // reference are seen through the other.
        assertTrue(memory === caches.getMemoryCache())
        // Reading a makes b the least recently used entry, so adding c evicts b rather than a.
        memory.put("a", ByteArray(1024)); memory.put("b", ByteArray(1024)); memory.get("a"); memory.put("c", ByteArray(1024))
        assertNull(memory.get("b"))
        caches.getDiskCache().put("https://cdn/story/1.png", byteArrayOf(1, 2, 3))
        // A second manager over the same directory reads the entry back from disk.
        assertEquals(listOf<Byte>(1, 2, 3), StoryCacheManager(CacheConfig(dir, 4096, 1, 2), null).getDiskCache().get("https://cdn/story/1.png")!!.toList())
    }
}

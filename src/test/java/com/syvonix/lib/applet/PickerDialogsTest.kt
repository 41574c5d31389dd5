/*
 * Shows each SDK picker dialog on a Robolectric FragmentActivity, turns its wheels by touch or
 * with setSelectedItemPosition, and presses confirm or cancel through their view ids. Each test
 * then checks what reached the dialog's callback. The linkage dialogs are read through their
 * LinkagePickerView, whose second and third columns follow the first.
 */
package com.syvonix.lib.applet

import android.app.Dialog
import android.os.Looper
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.datepicker.DateTimePickerDialog
import com.syvonix.lib.applet.datepicker.MultiplePickerDialog
import com.syvonix.lib.applet.datepicker.NormalPickerDialog
import com.syvonix.lib.applet.datepicker.RegionPickerDialog
import com.syvonix.lib.applet.externallib.picker.LinkagePickerView
import com.syvonix.lib.applet.externallib.wheel.WheelView
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem
import com.syvonix.lib.applet.picker.linkage.model.RegionModel
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK's picker dialogs: the user turns their wheels and confirms, and the callback gets what was picked. */
@RunWith(RobolectricTestRunner::class)
class PickerDialogsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun items(vararg names: String) = names.map { LinkageItem(it) }

    /**
     * Presses the view with this id inside the dialog.
     */
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun normalPickerGivesTheTurnedToIndexAndCancelGivesNothing() {
        var picked = -1
        NormalPickerDialog(activity, items("S", "M", "L"), 0, "Size", null) { picked = it }.apply {
            show()
            val wheel = findViewById<WheelView>(R.id.wv)
            assertEquals("Size", findViewById<TextView>(R.id.tvTitle).text.toString())
            assertEquals("S", (wheel.selectedItem as LinkageItem).name)
            // dragging up by two rows brings the third item to the middle
            val dm = context.resources.displayMetrics
            // A row is 18 sp of text plus 17 dp of spacing, so at density and font scale 1 it is
            // 35 px, and the drag runs from y 105 up to 35.
            val row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, dm) +
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, dm)
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 3 * row, 0))
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10f, 2 * row, 0))
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10f, row, 0))
            click(R.id.btnConfirm)
            // Confirming also dismisses the dialog.
            assertFalse(isShowing)
        }
        // Index 2 is "L".
        assertEquals(2, picked)

        var cancelled = false
        // This dialog starts at index 1 and has a null title.
        NormalPickerDialog(activity, items("S", "M"), 1, null, { cancelled = true }) { picked = it }.apply {
            show()
            // A null title hides the whole title row.
            assertEquals(View.GONE, findViewById<View>(R.id.llTitle).visibility)
            click(R.id.btnCancel)
        }
        // the dialog hands its cancel to its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled)
        // Cancelling leaves picked untouched, so it still holds 2 from the first dialog.
        assertEquals(2, picked)
    }

    @Test
    fun multiplePickerGivesEachColumnsPositionAndTellsTheTurnedColumn() {
        val changes = mutableListOf<Pair<Int, Int>>()
        var picked: JSONArray? = null
        // Column 0 offers a, b and starts at b. Column 1 offers x, y, z and starts at x.
        MultiplePickerDialog(activity, listOf(items("a", "b"), items("x", "y", "z")), listOf(1, 0), null,
            { column, position -> changes += column to position }, null) { picked = it }.apply {
            show()
            val wheels = findViewById<android.widget.LinearLayout>(R.id.llWv)
            (wheels.getChildAt(1) as WheelView).setSelectedItemPosition(2)
            // a column the page gives new items is not told back as turned
            updateColumn(0, 2, items("c", "d", "e"))
            // updateColumn replaces column 0's items and selects position 2, which is "e".
            assertEquals("e", ((wheels.getChildAt(0) as WheelView).selectedItem as LinkageItem).name)
            click(R.id.btnConfirm)
        }
        // Only the user's turn of column 1 to position 2 is reported.
        assertEquals(listOf(1 to 2), changes)
        // Column 0 sits at 2 after the update, and column 1 at 2 after the turn.
        assertEquals("[2,2]", picked.toString())
    }

    @Test
    fun dateTimePickerKeepsTheDayWithinTheTurnedYearsRange() {
        // 2023 offers its twelve months, 2024 January to May, and May 2024 its first twenty days
        fun month(m: Int, lastDay: Int) =
            LinkageItem("%02d月".format(m), items(*Array(28) { "%02d日".format(it + 1) }).toMutableList(), 0, lastDay - 1)
        // The last two arguments of each item bound its selectable children: 2024 allows months 0
        // to 4, and its May allows days 0 to 19.
        val years = listOf(
            LinkageItem("2023年", MutableList(12) { month(it + 1, 28) }, 0, 11),
            LinkageItem("2024年", MutableList(5) { month(it + 1, if (it == 4) 20 else 28) }.also { months ->
                months.addAll(List(7) { month(it + 6, 28) })
            }, 0, 4)
        )
        var picked: Triple<String, String, String>? = null
        // The dialog starts on December 25, 2023.
        DateTimePickerDialog(activity, years, Triple("2023年", "12月", "25日"), "day", "Date", null) { y, m, d ->
            picked = Triple(y, m, d)
        }.apply {
            show()
            val lpv = findViewById<LinkagePickerView>(R.id.lpv)
            assertEquals(listOf("2023年", "12月", "25日"), listOf(lpv.linkage1SelectedItem, lpv.linkage2SelectedItem,
                lpv.linkage3SelectedItem).map { (it as LinkageItem).name })
            // Moving to 2024 clamps December to the last allowed month, May, and the 25th to May's
            // last allowed day, the 20th.
            lpv.linkage1WheelView.setSelectedItemPosition(1)
            click(R.id.btnConfirm)
        }
        // The callback gets the names without their year, month and day suffixes.
        assertEquals(Triple("2024", "05", "20"), picked)
    }

    @Test
    fun regionPickerGivesTheCitiesAndAreasOfTheTurnedProvince() {
        fun city(name: String, vararg areas: String) =
            RegionModel.City(name, area = areas.map { RegionModel.City.Area(it) }.toMutableList())
        val regions = listOf(
            RegionModel("Riyadh", city = mutableListOf(city("Riyadh", "Olaya", "Malaz"), city("Kharj", "Dilam"))),
            RegionModel("Makkah", city = mutableListOf(city("Jeddah", "Rawdah", "Safa", "Hamra")))
        )
        var picked: Triple<Int, Int, Int>? = null
        // The start (0, 1, 0) is Riyadh, then Kharj, then Dilam.
        RegionPickerDialog(activity, "area", regions, Triple(0, 1, 0), null, null) { p, c, a ->
            picked = Triple(p, c, a)
        }.apply {
            show()
            val lpv = findViewById<LinkagePickerView>(R.id.lpv)
            assertEquals("Dilam", (lpv.linkage3SelectedItem as RegionModel.City.Area).name)
            // Turning to Makkah reloads the city column, and Jeddah is its only city.
            lpv.linkage1WheelView.setSelectedItemPosition(1)
            assertEquals("Jeddah", (lpv.linkage2SelectedItem as RegionModel.City).name)
            // Position 2 of Jeddah's areas is Hamra.
            lpv.linkage3WheelView.setSelectedItemPosition(2)
            click(R.id.btnConfirm)
        }
        // The callback gets indices, not names.
        assertEquals(Triple(1, 0, 2), picked)
        assertEquals("Hamra", regions[picked!!.first].city[picked!!.second].area[picked!!.third].name)
    }
}

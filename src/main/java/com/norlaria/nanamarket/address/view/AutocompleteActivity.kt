/*
 * Lets the user type a place query, fetches matching predictions through MapMainViewModel and
 * returns the picked district to the calling activity. Text changes of two or more characters call
 * searchStores, and results come back asynchronously through the observed stores LiveData. The
 * query field is shared between the text watcher and that observer, so each new result set is
 * filtered by the latest query. A selection from the adapter sets RESULT_OK with the district and
 * finishes, while back or a tap on the main view finishes without setting a result.
 */
package com.norlaria.nanamarket.address.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.viewmodel.MapMainViewModel
import com.norlaria.nanamarket_v2.enities.PlacePrediction
import utils.ActivationKeys
import dagger.hilt.android.AndroidEntryPoint
import maps.MapProvider
import screendata.putScreenData

/**
 * Hilt entry point, so the view model from viewModels() can be built with injected dependencies.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class AutocompleteActivity : Hilt_AutocompleteActivity(), PlaceAutocompleteAdapter.OnPlaceSelectedListener {

    private var searchInput: EditText? = null
    private var predictionsList: RecyclerView? = null

    private var adapter: PlaceAutocompleteAdapter? = null

    val viewModel: MapMainViewModel by viewModels()
    /**
     * Holds the last text sent to searchStores, or "" once the input is emptied; a one-character
     * input leaves it unchanged.
     */
    var query: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so whatever it sets up is in place before
        // the layout is inflated.
        AppController.applyLocale(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_place_autocomplete_fragment)

        // The attribution view is shown only when the map provider is Google.
        findViewById<View>(R.id.places_autocomplete_powered_by_google).visibility =
            if (MapProvider.isGoogle()) View.VISIBLE else View.GONE

        val mainView = findViewById<RelativeLayout>(R.id.main_view)
        val btnClear = findViewById<ImageButton>(R.id.place_autocomplete_clear_button)
        val btnBack = findViewById<ImageButton>(R.id.place_autocomplete_back_button)
        searchInput = findViewById(R.id.place_autocomplete_search_input)
        predictionsList = findViewById(R.id.predections_items)

        mainView.setOnClickListener(this::onMainViewClicked)
        btnBack.setOnClickListener(this::onBackClicked)
        btnClear.setOnClickListener(this::onClearClicked)
        adapter = PlaceAutocompleteAdapter(this, this)
        predictionsList?.adapter = adapter

        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                before: Int,
                count: Int
            ) {
                // For "a", neither branch runs, so the list, the clear button and query keep their
                // previous state. For "ab", the second branch shows the list and starts a search.
                // Deleting back to "a" keeps showing the results for "ab".
                if (charSequence.toString() == "") {
                    query = ""
                    predictionsList?.visibility = View.GONE
                    btnClear.visibility = View.GONE
                    // Resets the adapter filter so that no stale filtered rows remain.
                    adapter?.getFilter()?.filter("")
                    adapter?.notifyDataSetChanged()
                } else if (charSequence.toString() != "" && charSequence.toString().length > 1) {
                    predictionsList?.visibility = View.VISIBLE
                    btnClear.visibility = View.VISIBLE
                    query = charSequence.toString()
                    // Results arrive later through predictionsObserver rather than from this call.
                    viewModel.searchStores(charSequence.toString())
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        searchInput?.setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(
                v,
                actionId,
                event
            )
        }

        // Stores the five intent flags under "intentScreenData"; each flag defaults to false when
        // the extra is missing.
        putScreenData(this, "intentScreenData", buildSearchParams(intent))

        viewModel.stores.observe(this, predictionsObserver)
    }

    /**
     * Each read of this property builds a new Observer instance; it is read only once, in
     * onCreate.
     */
    val predictionsObserver: Observer<List<PlacePrediction>>
        get() = Observer { this.onPredictionsChanged(it) }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Focuses the search field once the activity has finished being created.
        searchInput?.requestFocus()
    }

    private fun onClearClicked(view: View) {
        // Setting empty text goes through the watcher's empty branch, which also resets query, the
        // clear button and the filter.
        searchInput?.setText("")
        predictionsList?.visibility = View.GONE
    }

    /**
     * Called when an action is being performed on the search input.
     */
    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                // The fallback is a detached view, so its window token is null.
                val focusedView = this.currentFocus ?: View(this)
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
                // Returning true consumes the search action; every other action returns false and
                // gets default handling.
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Called when the predictions list has changed.
     *
     * @param predictions The new predictions list.
     */
    private fun onPredictionsChanged(predictions: List<PlacePrediction>?) {
        adapter?.setData(predictions)
        // The new data is narrowed by query, so rows that do not match the current text are not
        // shown.
        adapter?.getFilter()?.filter(query)

        adapter?.notifyDataSetChanged()
    }

    private fun onBackClicked(view: View) {
        toggleKeyboard()
        finish()
    }

    /**
     * Called when the main view is clicked.
     *
     * @param view The main view.
     */
    private fun onMainViewClicked(view: View) {
        toggleKeyboard()
        finish()
    }

    /**
     * Builds the initial screen data from the activity intent.
     *
     * @param intent The activity intent.
     */
    private fun buildSearchParams(intent: Intent): MapMainViewModel.AddressFormState {

        // The two string fields always start empty; only the flags come from the intent.
        return MapMainViewModel.AddressFormState(
            intent.getBooleanExtra(ActivationKeys.FIRST_FORM_FLAG, false),
            intent.getBooleanExtra(ActivationKeys.SECOND_FORM_FLAG, false),
            intent.getBooleanExtra(ActivationKeys.THIRD_FORM_FLAG, false),
            intent.getBooleanExtra(ActivationKeys.FOURTH_FORM_FLAG, false),
            intent.getBooleanExtra(ActivationKeys.FIFTH_FORM_FLAG, false),
            "",
            ""
        )

    }

    /**
     * Hides the soft input from the user.
     */
    private fun toggleKeyboard() {
        // Despite the name, this only hides the keyboard. If nothing has focus, the window's decor
        // view supplies the token.
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            (currentFocus ?: window.decorView).windowToken,
            0
        )

    }

    override fun onPlaceSelected(placePrediction: PlacePrediction) {
        toggleKeyboard()
        val district: String = placePrediction.district.toString()
        val resultIntent = Intent()
        resultIntent.putExtra(ActivationKeys.SELECTED_DISTRICT, district)
        // The caller reads the district from the SELECTED_DISTRICT extra.
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}

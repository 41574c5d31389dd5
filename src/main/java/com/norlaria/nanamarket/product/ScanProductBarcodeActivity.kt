/*
 * Reads a product barcode with the camera and looks the product up for a store whose id, branch,
 * market segment and replacement flag arrive as intent extras. A decoded result goes to the view
 * model's loadProductByBarcode, and the answer comes back through productUpdateEvent. A product
 * with an id opens the details screen and closes the scanner. Otherwise scanning is resumed and a
 * not-found dialog offers try again, which keeps scanning, or cancel, which closes the activity.
 * The camera runs only between onResume and onPause.
 */
package com.norlaria.nanamarket.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.product.viewmodel.ProductDetailsMainViewModel
import com.google.gson.Gson
import com.google.zxing.Result
import com.newrelic.agent.android.instrumentation.Instrumented
import dagger.hilt.android.AndroidEntryPoint
import dj.BarcodeScanner
import logging.Logger
import com.norlaria.nanamarket.DialogBuilder

@Instrumented
@AndroidEntryPoint(AppCompatActivity::class)
class ScanProductBarcodeActivity : Hilt_ScanProductBarcodeActivity(), BarcodeScanner.ResultHandler {
    private var scannerView: BarcodeScanner? = null
    private lateinit var storeId: String
    private var allowReplacement: Int = 0
    private var marketSegment: String? = null
    private var branchId: String? = null

    private val viewModel: ProductDetailsMainViewModel by viewModels()

    companion object {
        // The extras are written under the same keys that onCreate reads, so renaming a key on one
        // side breaks the handoff. The branch and segment values may be null.
        fun start(context: Context, storeId: String, allowReplacement: Int,
                  branchId: String?, marketSegment: String?) {
            val intent = Intent(context, ScanProductBarcodeActivity::class.java)
            intent.putExtra("STORE_ID", storeId)
            intent.putExtra("ALLOW_REPLACEMENT", allowReplacement)
            intent.putExtra("EXTRA_STORE_BRANCH_ID", branchId)
            intent.putExtra("EXTRA_STORE_MARKET_SEGMENT", marketSegment)
            context.startActivity(intent)
        }
    }

    /**
     * Non-empty decoded text starts the lookup with the values read from the intent. Empty text
     * loads nothing and only resumes the preview, with this activity as the handler.
     */
    override fun handleResult(rawResult: Result) {
        if (!TextUtils.isEmpty(rawResult.text)) {
            viewModel.loadProductByBarcode(
                rawResult.text, storeId, allowReplacement, branchId, marketSegment)
        } else {
            scannerView?.resumeCameraPreview(this)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppController.applyLocale(this)

        scannerView = BarcodeScanner(this)
        setContentView(scannerView)

        // A missing extra becomes an empty string, which counts as blank, so it is logged and
        // finish() is called.
        storeId = intent?.getStringExtra("STORE_ID") ?: ""
        if (storeId.isBlank()) {
            Logger.log("Invalid store id")
            finish()
        }

        allowReplacement = intent?.getIntExtra("ALLOW_REPLACEMENT", 0) ?: 0
        marketSegment = intent?.getStringExtra("EXTRA_STORE_MARKET_SEGMENT")
        branchId = intent?.getStringExtra("EXTRA_STORE_BRANCH_ID")

        viewModel.productUpdateEvent.observe(this, createProductObserver())
    }

    public override fun onPause() {
        super.onPause()
        scannerView?.stopCamera()
    }

    public override fun onResume() {
        super.onResume()
        scannerView?.setResultHandler(this)
        // The handler is attached again on every resume before the camera starts, pairing with
        // stopCamera in onPause.
        scannerView?.startCamera()
    }

    // Opens the product details for a found product, otherwise restarts scanning and tells the user
    private fun createProductObserver(): Observer<Product?> {
        return Observer { product ->
            if (product != null && !product.pro_id.isNullOrEmpty()) {
                val intent = Intent(this, ProductItemDetailsActivity::class.java)
                // The product is passed as Gson JSON under "product". Finishing afterwards removes
                // the scanner from the back stack.
                intent.putExtra("product", Gson().toJson(product, Product::class.java))
                startActivity(intent)
                finish()
            } else {
                // Scanning is set up again before the not-found dialog is shown.
                scannerView?.setResultHandler(this)
                scannerView?.resumeCameraPreview(this)
                showNotFoundDialog()
            }
        }
    }

    private fun showNotFoundDialog() {
        val dialogBuilder = DialogBuilder(this)
        dialogBuilder.setLayout(R.layout.dialog_main_ui)
            .setTitle(getString(R.string.product_search_reasult))
            .setMessage(getString(R.string.sorry_product_not_found))
            .setPositiveText(getString(R.string.try_again))
            .setNegativeText(getString(R.string.cancel))
            .setOnPositiveClick { onTryAgainClick(dialogBuilder, this, it) }
            .setOnNegativeClick { onCancelClick(dialogBuilder, this, it) }
            .build()
            .show()
    }

    private fun onTryAgainClick(dialogBuilder: DialogBuilder,
                                activity: ScanProductBarcodeActivity, view: View){
        // Try again dismisses the dialog and sets up the scanner the same way as the not-found
        // branch.
        dialogBuilder.getDialog().dismiss()
        activity.scannerView?.setResultHandler(activity)
        activity.scannerView?.resumeCameraPreview(activity)
    }

    private fun onCancelClick(dialogBuilder: DialogBuilder,
                              activity: ScanProductBarcodeActivity, view: View){
        // Cancel dismisses the dialog and closes the scanner without opening anything.
        dialogBuilder.getDialog().dismiss()
        activity.finish()
    }
}

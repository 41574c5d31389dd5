/*
 * Shows a store screen whose data comes from a StoreViewModel built around
 * AppController.currentStore. The activity binds that view model to the layout and fills a
 * vertical custom-products list, a horizontal menu list and an auto-scrolling banner pager. It
 * also watches the view model's LiveData to close the screen or show a closed-store dialog. An
 * EventBus CustomProductImageEvent records which product needs a photo and opens a gallery/camera
 * chooser. The chosen Uri is read into bytes and uploaded to Firebase Storage, and the resulting
 * download URL is written back into the adapter. onCreate must run its setup in order, because
 * most later code dereferences storeViewModel and customProductAdapter with !!.
 */
package com.norlaria.nanamarket.store.view

import events.CustomProductImageEvent
import events.AddItemEvent2
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.enities.BannerItem
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import custom.ui.components.CirclePageIndicator
import custom.ui.components.MeasuredViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import analytics.AddressAnalytics
import analytics.AddressSource
import logging.Logger
import sa.pellario.store.data.StoreRepository as StoreRepository2
import r8.ActivityStoreLiteBinding as LiteStoreActivityBinding
import viewmodel.StoreViewModel
import locale.LocaleProvider
import utils.CameraPermissions
import com.norlaria.nanamarket.DialogBuilder
import utils.FileBytesReader
import utils.GetContentContract
import utils.TakePictureContract
import utils.AppStateUtils
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions as RequestMultiplePermissionsContract
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injects mStoreRepository before onCreate's body runs, and this activity also listens on the
 * default EventBus for upload and restart events.
 */
@AndroidEntryPoint(DynamicLinkActivity::class)
class LiteStoreActivity : Hilt_LiteStoreActivity() {


    /**
     * Only used to construct the StoreViewModel in setLiteStoreViewModel.
     */
    @Inject lateinit var mStoreRepository: StoreRepository2

    /**
     * Assigned in onCreate before any setup method runs, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var liteStoreActivityBinding: LiteStoreActivityBinding

    /**
     * Copied from AppController.currentStore and may be null; analytics then falls back to an
     * empty Store().
     */
    private var store: Store? = null
    /**
     * Created in setLiteStoreViewModel; every method using storeViewModel!! must run after
     * onCreate has reached that call.
     */
    private var storeViewModel: StoreViewModel? = null
    /**
     * Kept so the same callback instance is the one added to storeViewModel.callbacks.
     */
    private var viewModelCallback: Observable.OnPropertyChangedCallback? = null
    /**
     * Created in onCreate, and registerDataChangeCallback only creates one if it is still null, so
     * the RecyclerView, the view model binding and the upload progress calls all share one
     * instance.
     */
    private var customProductAdapter: CustomProductAdapter? = null
    private var customProductsRecyclerView: RecyclerView? = null
    /**
     * Points at the "custom_products" folder from onCreate onward; uploads show an error toast
     * instead when it is null.
     */
    private var storageRef: StorageReference? = null
    /**
     * Set by addCustomProductImageEvent before the picker dialog opens. The picker and camera
     * callbacks read it and skip the upload when it is null, because showUploadProgress and
     * updateCustomProductImage dereference it with !!.
     */
    private var pendingUploadEvent: CustomProductImageEvent? = null
    

    /* ---------------- Launchers ---------------- */

    private val pickImageLauncher =
        registerForActivityResult(GetContentContract()) { uri ->
            if (uri != null && pendingUploadEvent != null) uploadImageToFirebaseStorage(pendingUploadEvent, uri)
        }

    /**
     * The camera opens only when every requested permission is granted; with two permissions and
     * one denied, all { it } is false and nothing is launched or shown.
     */
    private val permissionLauncher =
        registerForActivityResult(RequestMultiplePermissionsContract()) { result ->
            val granted = result.values.all { it }
            if (granted) {
                cameraLauncher.launch(Unit)
            }
        }

    /**
     * permissionLauncher's lambda reads cameraLauncher only when a permission result arrives,
     * after both properties are initialized, so this declaration order works.
     */
    private val cameraLauncher =
        registerForActivityResult(TakePictureContract()) { uri ->
            if (uri != null && pendingUploadEvent != null) uploadImageToFirebaseStorage(pendingUploadEvent, uri)
        }

    /* ---------------- Upload Handling ---------------- */

    private fun uploadImageToFirebaseStorage(event: CustomProductImageEvent?, selectedImageUri: Uri?) {
        // The progress indicator and the view model's uploading flag are switched on first, so
        // each exit path below must switch both off again.
        Logger.info("uploadImageToFirebaseStorage: selectedImageUri > $selectedImageUri")
        // Start uploading progress
        showUploadProgress(event, true)
        storeViewModel!!.setUploading(true)

        // A null result means the Uri could not be read; the method undoes the progress state,
        // shows a toast and stops before contacting storage.
        val data = FileBytesReader.readBytes(baseContext, selectedImageUri)
        if (data == null) {
            showUploadProgress(event, false)
            storeViewModel!!.setUploading(false)
            Toast.makeText(
                this@LiteStoreActivity,
                getString(R.string.Error_please_try_again_or_upload_another_image),
                Toast.LENGTH_SHORT
            ).show()
            return
        }


        if (storageRef != null) {
            // A random UUID name keeps two uploads from overwriting each other, and the same
            // fileName is reused below to ask for the download URL.
            val fileName = (UUID.randomUUID().toString() + ".jpg")
            val uploadTask = storageRef!!.child(fileName).putBytes(data)
            uploadTask
                .addOnFailureListener { e: Exception ->
                    Logger.error("onFailure sendFileFirebase " + e.message)
                    showUploadProgress(event, false)
                    storeViewModel!!.setUploading(false)
                    Toast.makeText(
                        this,
                        getString(R.string.error_happen_try_again) + ", Error 025",
                        Toast.LENGTH_LONG
                    ).show()
                }
                .addOnSuccessListener { taskSnapshot: UploadTask.TaskSnapshot? ->
                    Logger.debug("onSuccess sendFileFirebase")
                    // This runs after the upload succeeded and chains a second request for the
                    // file's download URL; the URL is requested whatever task.isSuccessful
                    // reports.
                    uploadTask.continueWithTask { task ->
                        if (!task.isSuccessful) {
                            try {
                                // Rethrowing and catching only prints the stack trace; control
                                // still falls through to the download URL request.
                                throw task.exception!!
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Continue with the task to get the download URL
                        storageRef!!.child(fileName).downloadUrl
                    }.addOnCompleteListener { task->
                        if (task.isSuccessful) {
                            // task.result is the public download Uri of the uploaded file.
                            val downloadUrl = task.result
                            Logger.info("onSuccess: downloadUrl > $downloadUrl")
                            // The URL goes to the product row recorded in the event; only the
                            // uploading flag is reset here.
                            updateCustomProductImage(event, downloadUrl)
                            storeViewModel!!.setUploading(false)
                        } else {
                            // The download URL request failed after a successful upload, so the
                            // progress state is rolled back and the user is told to retry.
                            showUploadProgress(event, false)
                            storeViewModel!!.setUploading(false)
                            Toast.makeText(
                                this,
                                getString(R.string.error_happen_try_again),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
        } else {
            // This branch shows a toast and returns; the progress state set at the start is left
            // as it is.
            Toast.makeText(this@LiteStoreActivity, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show()
        }
    }



    /**
     * Forwards the show/hide state to the adapter keyed by the event; event!! throws on null,
     * which is why both launchers check pendingUploadEvent first.
     */
    private fun showUploadProgress(event: CustomProductImageEvent?, show: Boolean) {
        Logger.info("showUploadImageProgressBar() called with: uploadImageEvent = [$event], show = [$show]")
        customProductAdapter!!.setUploading(event!!, show)
    }
    /**
     * Any property change on the view model pushes the current custom product list into the
     * adapter. The list is left untouched while hasCustomProducts() is false.
     */
    private fun registerDataChangeCallback() {
        if (customProductAdapter == null) {
            customProductAdapter = CustomProductAdapter(this)
        }

        viewModelCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                if (storeViewModel!!.hasCustomProducts() && customProductAdapter != null) {
                    // The !! relies on hasCustomProducts() being true only when
                    // getCustomProductList() is non-null.
                    customProductAdapter!!.updateItems(storeViewModel!!.getCustomProductList()!!)
                }
            }
        }
        storeViewModel!!.callbacks.add(viewModelCallback!!)
    }

    /**
     * Disabling nested scrolling stops the RecyclerView from acting as a nested scrolling child,
     * so its parent handles scrolling.
     */
    private fun setupCustomProductsListAdapter() {
        Logger.info("setupCustomProductsListAdapter: ")
        customProductsRecyclerView = liteStoreActivityBinding.customProductsList
        customProductsRecyclerView!!.setNestedScrollingEnabled(false)
        customProductsRecyclerView!!.setLayoutManager(
            LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
        )
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be loaded.
        divider.setDrawable(AppCompatResources.getDrawable(this, R.drawable.divider_black_12_opacity)!!)
        customProductsRecyclerView!!.addItemDecoration(divider)
        customProductsRecyclerView!!.adapter = customProductAdapter
        // The view model gets the same adapter that the RecyclerView displays.
        storeViewModel!!.bindCustomProductAdapter(customProductAdapter)
    }


    /**
     * The menu adapter receives storeViewModel.menus as it is when setupUi runs.
     */
    private fun setupMenuListAdapter() {
        Logger.info("setupMenuListAdapter: ")
        liteStoreActivityBinding.menuList.setLayoutManager(
            androidx.recyclerview.widget.LinearLayoutManager(
                this, androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false
            )
        )

        val menuAdapter = StoreMenuAdapter(
            this,
            storeViewModel!!.menus
        )
        liteStoreActivityBinding.menuList.setAdapter(menuAdapter)
    }

    private fun setLiteStoreViewModel() {
        store = AppController.currentStore
        storeViewModel = StoreViewModel(this, store, mStoreRepository)
        liteStoreActivityBinding!!.viewModel = storeViewModel
        // The VIEWED_FROM extra may be absent, in which case null is passed on.
        AddressAnalytics.getInstance().track(
            store ?: Store(), intent.getStringExtra("VIEWED_FROM")
        )

        //Observe Close Event
        storeViewModel!!.closeEvent.observe(this) { shouldFinish->
            if( shouldFinish ){
                // A true closeEvent ends the activity through the overridden finish(), so the
                // locale-based exit animation applies.
                finish()
            }
        }

        storeViewModel!!.closedEvent.observe(this) { shouldShowDialog->
            if(shouldShowDialog){
                // A true closedEvent shows the closed-store dialog but leaves the screen open.
                showClosedDialog()
            }
        }

        // Banner list setup
        storeViewModel?.bannersLiveData?.observe(this) { items ->
            if (items.isNotEmpty()) {
                // Each non-empty banner emission rebuilds the adapter and reconfigures the pager;
                // empty lists leave the current banners in place.
                lifecycleScope.launch {
                    setupBannerSlider(items)
                }
            }
        }
    }

    /**
     * The click callback sends the subtitle as "" when it is null and prefixes the store id with
     * "Cont-" only when an id exists, otherwise sending null.
     */
    private fun setupBannerSlider(bannerItems: ArrayList<BannerItem>?) {
        if (bannerItems != null && bannerItems.isNotEmpty()) {
            val adapter = BannerPagerAdapter(
                this, AddressSource.STORE
            ) { item: BannerItem, position: Int ->
                AddressAnalytics.getInstance().trackBannerClick(
                    item.title,
                    if (item.subtitle != null) item.subtitle else "",
                    AddressSource.STORE,
                    "B",
                    if (storeViewModel != null && storeViewModel!!.getStoreId() != null) "Cont-" + storeViewModel?.getStoreId() else null,
                    item.getImage(),
                    position
                )
            }
            adapter.setItems(bannerItems, 1f, false, null)

            // find viewpager
            val bannerPager = findViewById<MeasuredViewPager>(R.id.units)
            setupBannerPager(bannerPager)
            // The pager is configured for timed auto-scrolling with cycling before its adapter is
            // attached.
            bannerPager.setInterval(10000)
            bannerPager.startAutoScroll()
            bannerPager.setCycle(true)
            // An "ar" locale, matched case-insensitively, selects a different scroll direction
            // value than every other locale.
            if (LocaleProvider.currentLocale().language.equals("ar", true)) {
                bannerPager.setDirection(5)
            } else {
                bannerPager.setDirection(3)
            }

            bannerPager.setAdapter(adapter)

            // find indicator
            val indicator = findViewById<CirclePageIndicator>(R.id.pageIndicator)


            indicator.setItemsCountInRow(1f)
            // The indicator follows the same pager, starting on page 0.
            indicator.setViewPager(
                findViewById<MeasuredViewPager>(R.id.units),
                0
            )

            // show/hide indicator
            if (bannerItems.size > 1) {
                // The indicator appears only when there is more than one banner; with exactly one
                // banner it is set to GONE.
                findViewById<CirclePageIndicator>(R.id.pageIndicator).setVisibility(View.VISIBLE)
                findViewById<CirclePageIndicator>(R.id.pageIndicator).setFillColor(
                    ContextCompat.getColor(
                        this,
                        R.color.gray1_color
                    )
                )
            } else {
                findViewById<CirclePageIndicator>(R.id.pageIndicator).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Clipping is turned off for the 16dp side padding, so page content can also draw in the
     * padded edges. Pages are spaced by a 16dp margin, and up to 3 offscreen pages are retained.
     */
    private fun setupBannerPager(pager: MeasuredViewPager) {
        pager.setClipToPadding(false)
        pager.setPageMargin(AppStateUtils.dpToPx(16))
        pager.setPadding(
            AppStateUtils.dpToPx(16),
            0,
            AppStateUtils.dpToPx(16),
            0
        )
        pager.setOffscreenPageLimit(3)
    }

    /**
     * Does nothing if the view model is not created yet; onResume calls it on every return to the
     * screen.
     */
    fun refreshViewModel() {
        if (storeViewModel != null) {
            storeViewModel!!.refresh()
        }
    }

    /**
     * Runs on the main thread; a second event before an image is chosen replaces the first, so the
     * upload targets the latest event's product.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addCustomProductImageEvent(uploadImageEvent: CustomProductImageEvent?) {
        pendingUploadEvent = uploadImageEvent
        showImagePickerDialog()
    }

   
    /**
     * The exit animation is applied after super.finish(); Arabic slides out to the left and other
     * languages slide out to the right.
     */
    override fun finish() {
        super.finish()
        if (LocaleProvider.currentLocale().language == "ar") {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_left)
        } else {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
        }
    }


    /**
     * The dialog has only an OK button, which dismisses it; closedDialog.dialog is read at click
     * time, after build() has run.
     */
    fun showClosedDialog() {
        val closedDialog = DialogBuilder(this)
        closedDialog
            .setLayout(R.layout.dialog_main_ui)
            .setMessage(getString(R.string.text_closed_txt2))
            .setNegativeButtonVisibility(View.GONE)
            .setPositiveText(getString(R.string.ok))
            .setOnPositiveClick { v: View? -> closedDialog.dialog.dismiss() }
            .build()
            .show()
    }


    /**
     * The locale is applied before super.onCreate so resources load in it. The adapter, binding
     * and storage reference are then created before setLiteStoreViewModel and setupUi use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppController.applyLocale(this)

        // Registration lasts until onDestroy, so events are received even while the activity is
        // paused.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
        customProductAdapter = CustomProductAdapter(this)
        liteStoreActivityBinding = LiteStoreActivityBinding.inflate(layoutInflater)
        setContentView(liteStoreActivityBinding!!.getRoot())
        storageRef = FirebaseStorage.getInstance().reference.child("custom_products")
        setLiteStoreViewModel()
        setupOffsetListener()

        setupUi()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The !! assumes onCreate finished creating the view model.
        storeViewModel!!.release()
        super.onDestroy()
    }

   
    override fun onPause() {
        super.onPause()
        Logger.info("onPause() called")
    }

    override fun onResume() {
        super.onResume()
        // Connection views are refreshed before the data reload on every resume.
        updateConnectionViews()
        refreshViewModel()
        Logger.info("onResume() called")
    }

    fun onRetryConnectClick(view: View?) { // Handle retry button click
        Logger.info("onRetryConnectClick")

        // Shows loading in place of the error view, and the delayed check below decides what stays
        // visible.
        liteStoreActivityBinding!!.loadingView.setVisibility(View.VISIBLE)
        liteStoreActivityBinding!!.errorView.setVisibility(View.GONE)

        // Re-check the connection state after a short delay
        Handler().postDelayed({ updateConnectionViews() }, 1000)
    }

    /* ---------------- Helpers ---------------- */

    private fun showImagePickerDialog() {
        // The chooser is a plain Dialog; each option starts its launcher first and then dismisses
        // the dialog if it is still showing.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_choose_method_pic_image)

        val galleryLayout = dialog.findViewById<LinearLayout>(R.id.choose_from_gallery)
        val cameraLayout = dialog.findViewById<LinearLayout>(R.id.take_photo)

        galleryLayout.setOnClickListener {
            pickImageLauncher.launch(Unit)
            if (dialog.isShowing) dialog.dismiss()
        }

        cameraLayout.setOnClickListener {
            // Request camera permissions; the camera opens once they are granted
            permissionLauncher.launch(CameraPermissions.permissions())

            // The camera is launched from permissionLauncher's result, not from this click.
            if (dialog.isShowing) dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The download Uri is stored as a string on the product taken from the event's holder at the
     * event's position; either !! throws if the event or its product is missing.
     */
    private fun updateCustomProductImage(event: CustomProductImageEvent?, uri: Uri?) {
        customProductAdapter!!.updateProduct(
            uri.toString(),
            event!!.holder.customProductHolder.customProductItem?.customProduct!!,
            event.position
        )
    }


    /**
     * Restarts this screen with the same intent, so onCreate runs again and
     * AppController.applyLocale picks up the current locale.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateNewLanguageEvent(updatePhoneNumberEvent: AddItemEvent2?) {
        finish()
        // Zero animations here replace the locale-based transition that finish() just set, so the
        // restart shows no exit or enter animation.
        overridePendingTransition(0, 0)
        startActivity(getIntent())
        overridePendingTransition(0, 0)
    }

    /**
     * verticalOffset is 0 when expanded and -totalScrollRange when fully collapsed. With a range
     * of 300, an offset of -300 gives 0 and shows the collapsed title, while -120 gives -180 and
     * hides it.
     */
    private fun setupOffsetListener() {
        liteStoreActivityBinding!!.appBar.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
                val total = Math.abs(verticalOffset) - appBarLayout!!.getTotalScrollRange()
                if (total == 0) {
                    // Fully collapsed
                    liteStoreActivityBinding!!.collapsedTitle.setVisibility(View.VISIBLE)
                } else {
                    // Not collapsed
                    liteStoreActivityBinding!!.collapsedTitle.setVisibility(View.GONE)
                }
            })
    }

  
    /**
     * When connected, only the online/offline pair changes. When disconnected, the loading view is
     * hidden as well and the error and offline views are shown.
     */
    private fun updateConnectionViews() {
        if (AppController.isConnected) {
            liteStoreActivityBinding!!.onlineView.setVisibility(View.VISIBLE)
            liteStoreActivityBinding!!.offlineView.setVisibility(View.GONE)
        }else {
            liteStoreActivityBinding!!.loadingView.setVisibility(View.GONE)
            liteStoreActivityBinding!!.errorView.setVisibility(View.VISIBLE)

            liteStoreActivityBinding!!.onlineView.setVisibility(View.GONE)
            liteStoreActivityBinding!!.offlineView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Delegates to the standard back handling, which ends in the overridden finish() when the
     * activity closes.
     */
    fun onClickBackButton(view: View?) {
        onBackPressed()
    }


    /**
     * prepare() runs before the callback and adapters are attached, and start() runs last, so data
     * produced after start reaches a registered callback and bound adapter.
     */
    private fun setupUi() {
        storeViewModel!!.prepare()
        registerDataChangeCallback()
        setupCustomProductsListAdapter()
        setupMenuListAdapter()
        storeViewModel!!.start()
    }

}

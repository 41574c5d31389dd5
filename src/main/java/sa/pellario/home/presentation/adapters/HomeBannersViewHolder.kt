/*
 * Shows one horizontally scrolling banner section in a home feed RecyclerView. It picks a layout
 * manager and adapter from the ratio of banner count to items per row, adds a snap helper and a
 * decoration once, and reports which banners are seen. For sliders it runs an auto-scroll loop
 * built from a callbackFlow of scroll-idle events, started with one initial emission.
 * collectLatest restarts the 10-second delay on each idle event, so a manual scroll resets the
 * timer. autoScrollJob is cancelled on every bind, so a rebound holder keeps at most one loop.
 */
package sa.pellario.home.presentation.adapters

import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import r8.ItemHomeBannersSectionBinding
import decorations.HomeMultiSpanBannerDecoration
import extensions.getLayoutInflater
import extensions.isInFiftyPixelsRange
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import products.CustomProductAdapter
import sa.pellario.home.domain.entities.BannerEntity
import sa.pellario.home.domain.entities.BannersComponent
import utils.isRtl

class HomeBannersViewHolder(private val binding: ItemHomeBannersSectionBinding) :
	RecyclerView.ViewHolder(binding.root) {

	private var hasItemDecoration = false

	private var autoScrollJob: Job? = null

	fun bind(
		item: BannersComponent,
		lifecycleScope: LifecycleCoroutineScope,
		clickListener: (BannerEntity, Int) -> Unit,
		onBannerViewedListener: (BannerEntity, Int, Boolean) -> Unit,
	) {
		val entity = item.bannersContainer
		// Ratio of banners to banners per row, for example 6 banners at 3 per row gives 2.0 (more
		// than one page, so paging is enabled), and 2 banners at 3 per row gives about 0.67.
		val span = entity.banners.size.toFloat() / entity.itemsCountInRow
		val recyclerView = binding.recyclerView
		// The snap helper is attached only before the first adapter is set, because attaching a
		// second SnapHelper to a RecyclerView that already has a fling listener throws
		// IllegalStateException.
		if (recyclerView.adapter == null) {
			if (span > 1) {
				PagerSnapHelper().attachToRecyclerView(recyclerView)
			}
		}
		//set adapter
		recyclerView.layoutManager = getLayoutManager(entity.itemsCountInRow)
		recyclerView.adapter = createAdapter(entity.itemsCountInRow, entity.banners, clickListener)
		//add item decoration if needed
		if (entity.itemsCountInRow.isInFiftyPixelsRange()
			&& span > 1
			&& !hasItemDecoration
		) {
			// Decorations accumulate on the RecyclerView, so this flag keeps a rebind from adding
			// a second one.
			hasItemDecoration = true
			recyclerView.addItemDecoration(
				HomeMultiSpanBannerDecoration(
					binding.root.context.isRtl()
				)
			)
		}
		//notify impression for first item
		if (entity.banners.isNotEmpty()) {
			// The first banner is reported on bind with impressed set to false.
			onBannerViewedListener(
				entity.banners[0],
				0,
				false
			)
		}
		// auto-scroll the slider every 10 seconds; a manual scroll restarts the timer
		autoScrollJob?.cancel()
		if (span > 1 && entity.isSlider == 1) {
			autoScrollJob = lifecycleScope.launchWhenStarted {
				// Target of the most recent auto-scroll, or -1 before any has run.
				var nextPosition = -1
				callbackFlow {
					val listener = object : RecyclerView.OnScrollListener() {
						override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
							super.onScrollStateChanged(recyclerView, newState)
							if (newState == RecyclerView.SCROLL_STATE_IDLE) {
								val lastVisibleItemPosition =
									(binding.recyclerView.layoutManager as LinearLayoutManager)
										.findLastCompletelyVisibleItemPosition()
								// True when the view settled on a position other than the one the
								// last auto-scroll aimed at.
								val impressed = lastVisibleItemPosition != nextPosition
								// findLastCompletelyVisibleItemPosition returns -1 when no item is
								// fully visible, so nothing is reported then.
								if (lastVisibleItemPosition >= 0) {
									onBannerViewedListener(
										entity.banners[lastVisibleItemPosition],
										lastVisibleItemPosition,
										impressed
									)
								}
								// Each idle event restarts the collectLatest block and cancels any
								// pending delay.
								trySend(Unit)
							}
						}
					}
					binding.recyclerView.addOnScrollListener(listener)
					// This removes only this scroll listener from the RecyclerView.
					awaitClose { binding.recyclerView.removeOnScrollListener(listener) }
				}.onStart { emit(Unit) }
					.collectLatest {
						delay(10_000)
						nextPosition =
							(binding.recyclerView.layoutManager as LinearLayoutManager)
								.findLastCompletelyVisibleItemPosition()
								.let { lastVisibleItem ->
									val layoutManager = binding.recyclerView.layoutManager
									// Wraps to the start: with 4 items, a last visible position of
									// 3 goes to 0 and a position of 1 goes to 2, while -1 goes to
									// 0.
									if (lastVisibleItem == (layoutManager?.itemCount ?: 0) - 1) 0 else lastVisibleItem + 1
								}
						binding.recyclerView.smoothScrollToPosition(nextPosition)
					}
			}
		}
	}

	private fun getLayoutManager(span: Float): RecyclerView.LayoutManager {
		return if (span.isInFiftyPixelsRange()) {
			LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
		} else {
			object : LinearLayoutManager(binding.root.context, HORIZONTAL, false) {
				override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
					// Width per child is (width minus horizontal padding) divided by span, minus
					// the child's margins, for example (1000 - 40) / 2 - 20 = 460. Returning true
					// accepts the params after this change.
					lp.width =
						((binding.recyclerView.width - (binding.recyclerView.paddingStart + binding.recyclerView.paddingEnd)) / span - (lp.marginStart + lp.marginEnd)).toInt()
					return true
				}
			}
		}
	}

	fun createAdapter(
		span: Float,
		banners: List<BannerEntity>,
		clickListener: (BannerEntity, Int) -> Unit,
	): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
		// Banners are grouped into pages of span.toInt(), for example 7 banners at span 3 give
		// pages of 3, 3 and 1.
		if (span.isInFiftyPixelsRange() && span > 1) {
			//set multiple banners components in one recycler item
			return HomeMultipleBannersAdapter(
				data = banners.chunked(span.toInt()),
				span = span,
				onBannerClickListener = clickListener
			)
		}
		return CustomProductAdapter(
			items = banners,
			span = span,
			clickListener = clickListener
		)
	}

	companion object Factory {
		fun create(parent: ViewGroup): HomeBannersViewHolder {
			// Inflated without attaching, since the RecyclerView attaches the item view itself.
			val binding = ItemHomeBannersSectionBinding.inflate(parent.getLayoutInflater(), parent, false)
			return HomeBannersViewHolder(binding)
		}
	}
}

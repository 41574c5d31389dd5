/*
 * Pages grouped banners. Each outer item is one chunk of banners, bound into a nested horizontal
 * RecyclerView backed by CustomProductAdapter. Every child in that chunk is sized to fill an equal
 * share of the inner list's width.
 */
package sa.pellario.home.presentation.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import r8.ItemHomeMultipleBannersBinding
import extensions.getLayoutInflater
import products.CustomProductAdapter
import sa.pellario.home.domain.entities.BannerEntity

open class HomeMultipleBannersAdapter(
	private val data: List<List<BannerEntity>>,
	private val span: Float,
	private val onBannerClickListener: (BannerEntity, Int) -> Unit,
) :
	RecyclerView.Adapter<HomeMultipleBannersAdapter.CompositeHomeBannerViewHolder>() {
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompositeHomeBannerViewHolder =
		CompositeHomeBannerViewHolder.CompositeFactory.create(parent)

	override fun getItemCount(): Int = data.size

	override fun onBindViewHolder(holder: CompositeHomeBannerViewHolder, position: Int) {
		// Each position receives its own chunk, with the same span and click listener for all of
		// them.
		holder.bind(data[position], span, onBannerClickListener)
	}

	class CompositeHomeBannerViewHolder(private val binding: ItemHomeMultipleBannersBinding) :
		RecyclerView.ViewHolder(binding.root) {

		init {
			// Holders are never put back into the recycled pool, so each one keeps the nested list
			// it built.
			setIsRecyclable(false)
		}

		companion object CompositeFactory {
			fun create(parent: ViewGroup) = CompositeHomeBannerViewHolder(
				ItemHomeMultipleBannersBinding.inflate(parent.getLayoutInflater(), parent, false)
			)
		}

		fun bind(
			items: List<BannerEntity>,
			span: Float,
			clickListener: (BannerEntity, Int) -> Unit,
		) {
			binding.recyclerView.run {
				// The span is truncated to an Int, so the widths below use integer division.
				layoutManager = getLayoutManager(span.toInt())
				adapter = CustomProductAdapter(
					items = items,
					span = span,
					clickListener = clickListener
				)
			}
		}

		private fun getLayoutManager(span: Int): RecyclerView.LayoutManager {
			return object : LinearLayoutManager(binding.root.context, HORIZONTAL, false) {
				override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
					// Margins are taken out once per child before dividing, for example (1000 - 40
					// - 10 * 3) / 3 = 310 for span 3 and 10 pixels of margin per child.
					lp.width =
						(((binding.recyclerView.width - (binding.recyclerView.paddingStart + binding.recyclerView.paddingEnd)) - (lp.marginStart + lp.marginEnd) * span) / span)
					return true
				}
			}
		}
	}
}

package events

import com.norlaria.nanamarket.store.view.CustomProductAdapter

/** Posted when a custom product's row asks for a photo: the lite store picks one and uploads it for that row. */
class CustomProductImageEvent(val holder: CustomProductAdapter.ViewHolder, val position: Int)

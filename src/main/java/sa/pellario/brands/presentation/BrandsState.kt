package sa.pellario.brands.presentation

/** The brand products screen sends no intents and keeps no state of its own: its products come paged from getBrandProducts. */
sealed class BrandsEvent

class BrandsState

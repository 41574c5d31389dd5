/*
 * An immutable snapshot of the search screen. Each result stays null until its load answers, and
 * then holds either the failure or the data. A new state is made with copy.
 */
package sa.pellario.search.presentation

import sa.pellario.core.exception.Failure
import sa.pellario.core.functional.Either
import sa.pellario.search.domain.entity.PopularSearchItem
import sa.pellario.search.domain.entity.SearchRequiredDataEntity
import searchmodels.SortOption

data class SearchViewState(
    val requiredDataResult: Either<Failure, SearchRequiredDataEntity>? = null,
    val popularItemsResult: Either<Failure, List<PopularSearchItem>>? = null,
    val filter: SortOption? = null,
    val searchSource: String? = null,
)

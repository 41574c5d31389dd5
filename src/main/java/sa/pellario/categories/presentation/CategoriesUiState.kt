/*
 * The categories screen's state: null until the load ends, then either the categories or the
 * Failure.
 */
package sa.pellario.categories.presentation

import sa.pellario.core.exception.Failure
import sa.pellario.core.functional.Either
import sa.pellario.store.domain.entity.StoreCategoryEntity

data class CategoriesUiState(val categories: Either<Failure, List<StoreCategoryEntity>>? = null)

/*
 * Records one track event per distinct section among the visible adapter positions. A null range
 * records nothing, and positions 0..4 spread over two sections yield exactly two
 * recordSectionTrack calls.
 */
package sa.pellario.store.presentation

import kotlinx.coroutines.CoroutineScope

internal class SectionsRenderedEventCoroutine(private val visibleSections: IntRange?, private val fragment: StoreFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Negative positions stand for "no visible item" and are skipped
        visibleSections?.filter { it >= 0 }?.map { fragment.adapter.getItems()[it].sectionId }?.distinct()?.forEach { sectionId ->
            fragment.recordSectionTrack(sectionId)
        }
    }
}

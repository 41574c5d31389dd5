/*
 * Records a section-track call for the given section once for each listed index whose adapter item
 * has that section type.
 */
package sa.pellario.store.presentation

class SendSectionRenderedEventCoroutine(
    private val sectionIndices: Iterable<Int>?,
    private val fragment: StoreFragment,
    private val section: Int,
) {
    fun invokeSuspend() {
        // A null index set means nothing is recorded.
        val indices = sectionIndices ?: return
        // Negative indices are skipped and duplicates count again. For example, [-1, 2, 2] with
        // item 2 matching gives two recordSectionTrack calls.
        indices
            .filter { index ->
                index >= 0 && StoreFragment.getAdapterOf(fragment)
                    .getItems()[index].getSectionType() == section
            }
            .map { index ->
                StoreFragment.getAdapterOf(fragment).getItems()[index].getSectionType()
            }
            .forEach { _ ->
                fragment.recordSectionTrack(section)
            }
    }
}

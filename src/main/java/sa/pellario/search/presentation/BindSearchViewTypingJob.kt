package sa.pellario.search.presentation

// Records typing as the search source when none has been set yet.
internal suspend fun bindSearchViewTypingJob(fragment: SearchFragment) {
    // A source set earlier is never replaced by typing.
    if (fragment.viewModel.state.value.searchSource == null) {
        fragment.viewModel.handleIntent(SearchIntent.SetSearchSource("Typing"))
    }
}

package uistate

/** What a screen shows; its view model emits one at a time. */
interface UiState

package nana.client.verifyMobile.presentation

/** What the verify mobile screen sends its view model. */
interface ViewEvent

package mvi

/** What a user asks a screen for; its view model handles each one. */
interface ViewIntent

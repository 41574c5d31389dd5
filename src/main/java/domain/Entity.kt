package domain

/** A domain entity as the use cases hand it out. */
interface Entity

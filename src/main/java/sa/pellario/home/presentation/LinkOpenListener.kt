package sa.pellario.home.presentation

/** Told by the home screens when the user opens a link. */
interface LinkOpenListener {
    fun onLinkOpened(link: String)
}

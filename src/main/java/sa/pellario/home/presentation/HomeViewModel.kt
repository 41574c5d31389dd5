package sa.pellario.home.presentation

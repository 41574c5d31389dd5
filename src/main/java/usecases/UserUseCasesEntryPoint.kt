package usecases

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import language.InvertLanguageUseCase
import locale.SetSelectedLanguageUseCase
import up.GetUserUseCase
import up.IsSkipUser

/** The signed-in user's use cases, for code that reaches the user through LocaleProvider. */
class UserUseCases @Inject constructor(val getUser: GetUserUseCase, val isSkipUser: IsSkipUser)

/** The app language's use cases. */
class LocaleUseCases @Inject constructor(val setSelectedLanguage: SetSelectedLanguageUseCase, val invertLanguage: InvertLanguageUseCase)

@EntryPoint
@InstallIn(SingletonComponent::class)
interface UserUseCasesEntryPoint {
    fun userUseCases(): UserUseCases
    fun localeUseCases(): LocaleUseCases
}

package di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher that view models and repositories run their background work on. */
@Module
@InstallIn(SingletonComponent::class)
object CoroutinesModule {
    @Provides
    fun provideDispatcher(): CoroutineDispatcher = Dispatchers.IO
}

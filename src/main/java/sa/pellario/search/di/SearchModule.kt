/*
 * Hilt singleton bindings serve search: SearchApi is built from the app's Retrofit instance, one
 * Room AppDatabase is opened over "nana_app.db", and the history DAO is taken from that database.
 */
package sa.pellario.search.di

import android.content.Context
import androidx.room.Room
import com.norlaria.nanamarket.db.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import sa.pellario.search.data.SearchApi
import search.SearchHistoryDao

@Module
@InstallIn(SingletonComponent::class)
object SearchModule {
    @Provides
    @Singleton
    fun provideSearchApi(retrofit: Retrofit): SearchApi = retrofit.create(SearchApi::class.java)

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "nana_app.db").build()

    /**
     * This provider is unscoped, so each injection asks the database again, and getChatDao is what
     * supplies the SearchHistoryDao.
     */
    @Provides
    fun provideSearchHistoryDao(database: AppDatabase): SearchHistoryDao = database.getChatDao()
}

/*
 * Hilt module in the singleton component that binds the store repository and store local data
 * source interfaces to their concrete classes.
 */
package com.norlaria.nanamarket.timeSlots.di

import com.norlaria.nanamarket.timeSlots.data.repositories.IStoreRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import com.norlaria.nanamarket.timeSlots.data.repositories.StoreRepository
import com.norlaria.nanamarket.timeSlots.data.source.IStoreLocalDataSource
import com.norlaria.nanamarket.timeSlots.data.source.StoreLocalDataSource

@Module
@InstallIn(SingletonComponent::class)
object StoreModule {

    @Provides
    fun provideHomeRepository(repository: StoreRepository): IStoreRepository {
        return repository
    }

    @Provides
    fun provideStoreLocalDataSource(): IStoreLocalDataSource {
        return StoreLocalDataSource()
    }
}

package com.norlaria.nanamarket.timeSlots.di

import com.norlaria.nanamarket.timeSlots.data.repositories.IStoreRepository
import com.norlaria.nanamarket.timeSlots.data.repositories.StoreRepository
import com.norlaria.nanamarket.timeSlots.data.source.IStoreLocalDataSource
import com.norlaria.nanamarket.timeSlots.data.source.StoreLocalDataSource

object StoreModule {

    /**
     * Returns the injected repository unchanged, typed as its interface.
     */
    fun provideHomeRepository(repository: StoreRepository): IStoreRepository {
        return repository
    }

    fun provideStoreLocalDataSource(): IStoreLocalDataSource {
        // Builds a new instance on every call; nothing is cached here.
        return StoreLocalDataSource()
    }
}

/*
 * Hilt module in the singleton component that wires the time slot repository, its local data
 * source and a Retrofit-generated remote data source.
 */
package com.norlaria.nanamarket.timeSlots.di

import com.norlaria.nanamarket.timeSlots.data.api.ITimeSlotsRemoteDataSource
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import com.norlaria.nanamarket.timeSlots.data.repositories.ITimeSlotsRepository
import com.norlaria.nanamarket.timeSlots.data.repositories.TimeSlotsRepository
import com.norlaria.nanamarket.timeSlots.data.source.ITimeSlotsLocalDataSource
import com.norlaria.nanamarket.timeSlots.data.source.TimeSlotsLocalDataSource

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object TimeSlotsModule {

    @Provides
    fun provideHomeRepository(repository: TimeSlotsRepository): ITimeSlotsRepository {
        return repository
    }

    @Provides
    fun provideTimeSlotsLocalDataSource(): ITimeSlotsLocalDataSource {
        return TimeSlotsLocalDataSource()
    }

    @Provides
    fun provideTimeSlotsRemoteDataSource(retrofit: Retrofit): ITimeSlotsRemoteDataSource {
        return retrofit.create(ITimeSlotsRemoteDataSource::class.java)
    }
}

/*
 * Builds the app's single Retrofit and the APIs made from it. Every request passes through an
 * interceptor that hands it to prepare with the saved URL, which may move it onto that URL and
 * adds a bearer token when the user has one. Gson converts the bodies, except CountryDTO objects,
 * which kotlinx.serialization decodes. RxJava 2 Singles are allowed as return types.
 */
package di

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.norlaria.nanamarket.R
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import fx.GetStagingBaseUrlUseCase
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import locale.LocaleProvider
import nana.client.countries.data.datasource.remote.dtos.CountryDTO
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import r9.AuthApi
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import xk.CountriesApi

/**
 * The app's one Retrofit. Its base URL is a setting: the staging base URL saved in the
 * preferences, read on each request, else R.string.base_url.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Lets other bindings inject the application context without the qualifier.
     */
    @Provides
    fun provideContext(@ApplicationContext context: Context): Context = context

    @Provides
    @Singleton
    fun provideRetrofit(@ApplicationContext context: Context, stagingBaseUrl: GetStagingBaseUrlUseCase): Retrofit {
        // Parsed once. toHttpUrl throws if the resource is not a valid URL, which makes building
        // the Retrofit fail.
        val defaultUrl = context.getString(R.string.base_url).toHttpUrl()
        val client = OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(prepare(chain.request(), defaultUrl, stagingBaseUrl.execute(Unit))) }
            .build()
        // The countries' DTOs are kotlinx.serialization classes, also where they come inside a Gson answer.
        val json = Json { ignoreUnknownKeys = true }
        // The adapter hands each CountryDTO's JSON text to kotlinx.serialization instead of Gson's
        // reflection, ignoring unknown keys.
        val gson = GsonBuilder()
            .registerTypeAdapter(CountryDTO::class.java, JsonDeserializer { element, _, _ ->
                json.decodeFromString(CountryDTO.serializer(), element.toString())
            })
            .create()
        return Retrofit.Builder()
            .baseUrl(defaultUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * AuthApi and CountriesApi are singletons made from the same Retrofit, so they share its
     * interceptor and converters.
     */
    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideCountriesApi(retrofit: Retrofit): CountriesApi = retrofit.create(CountriesApi::class.java)

    /** Moves the request onto the saved base URL, if any, and adds the user's token. */
    private fun prepare(request: Request, defaultUrl: HttpUrl, savedUrl: String?): Request {
        val builder = request.newBuilder()
        // Trailing slashes are trimmed and exactly one is added, so resolve treats the saved path
        // as a directory. A string that does not parse gives null, and the request then keeps its
        // default URL.
        val base = savedUrl?.let { (it.trimEnd('/') + "/").toHttpUrlOrNull() }
        if (base != null) {
            // For example, a default path of /api/ and a request path of /api/user/profile leave
            // user/profile. Against a saved base whose path is /v2/, that resolves to
            // /v2/user/profile, and the original query is appended.
            val relative = request.url.encodedPath.removePrefix(defaultUrl.encodedPath)
            builder.url(base.resolve(relative + (request.url.encodedQuery?.let { "?$it" } ?: ""))!!)
        }
        // Read on each request, so a changed token applies from the next call. An empty token
        // sends no Authorization header.
        val token = LocaleProvider.getUserModel().userToken
        if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
        return builder.build()
    }
}

/*
 * Declares the server's REST calls as Retrofit methods that return RxJava Singles, and builds the
 * client for them. Gson turns each JSON body into the matching response class. Calls that concern
 * one user send its token as a query parameter. The coin-shop call sends the app id the same way.
 */
package com.caltezo.memberxone.data.source.network

import com.caltezo.memberxone.MemberXoneApplication
import com.caltezo.memberxone.data.source.network.response.AppSettingsResponse
import com.caltezo.memberxone.data.source.network.response.AppUpdateResponse
import com.caltezo.memberxone.data.source.network.response.CoinShopResponse
import com.caltezo.memberxone.data.source.network.response.RatingResponse
import com.caltezo.memberxone.data.source.network.response.UserCoinsResponse

import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @GET("api/v1/user/coins")
    fun getUserCoins(@Query("token") token: String): Single<UserCoinsResponse>

    /**
     * A property rather than a function, so Retrofit sees its getter, and each read gives a new
     * request.
     */
    @get:GET("api/v1/settings")
    val appSettings: Single<AppSettingsResponse>

    @GET("api/v1/update")
    fun CheckAppUpdate(): Single<AppUpdateResponse>

    @GET("api/v1/coinshop")
    fun getCoinShop(@Query("app") app: String): Single<CoinShopResponse>

    @GET("api/v1/rating")
    fun CheckAppRating(): Single<RatingResponse>

    @GET("api/v1/rating/status")
    fun GetUserRatingStatus(@Query("token") token: String): Single<RatingResponse>

    @POST("api/v1/rating")
    fun MakeUserRating(@Query("token") token: String): Single<RatingResponse>

    companion object {
        // Retrofit needs a base URL that ends in a slash, so one is added to BASE_URL, and
        // relative paths such as "api/v1/settings" resolve under it. BASE_URL is read only when a
        // client is built.
        fun create(): ApiService = Retrofit.Builder()
                .baseUrl(MemberXoneApplication.BASE_URL + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
    }
}

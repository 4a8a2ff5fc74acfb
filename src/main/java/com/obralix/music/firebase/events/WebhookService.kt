/*
 * Declares the Retrofit endpoint that posts a WebhookLog and builds the Retrofit instance behind
 * it; Retrofit.create then turns this interface into a client.
 */
package com.obralix.music.firebase.events

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

interface WebhookService {
    /**
     * encoded = true puts apiKey into the path as given, without percent-encoding, relative to the
     * base URL.
     */
    @POST("{key}")
    fun postLog(@Path(value = "key", encoded = true) apiKey: String, @Body log: WebhookLog): Call<String>?

    object RetrofitFactory {
        fun createRetrofit(url: String): Retrofit {
            // Connecting and reading each give up after 10 seconds, after which the Call fails.
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            // Retrofit requires url to end with "/"; Gson turns the WebhookLog body into JSON.
            return Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
        }
    }
}

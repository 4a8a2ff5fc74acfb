package com.obralix.music.firebase.events

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import qh.a_2
import qh.o_2
import qh.s_2
import retrofit2.Call
import retrofit2.Retrofit

interface WebhookService {
    @o_2("{key}")
    fun postLog(@s_2(value = "key", encoded = true) apiKey: String, @a_2 log: WebhookLog): Call<String>?

    object RetrofitFactory {
        // Connect and read each give up after 10 seconds. url must end with '/' or Retrofit
        // rejects it.
        fun createRetrofit(url: String): Retrofit {
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            return Retrofit.Builder().baseUrl(url).a(oh.g_2.d())
                .b(ph.a_2.f())
                .client(client)
                .build()
        }
    }
}

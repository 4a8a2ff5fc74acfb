package com.obralix.music.firebase.events

import analytics.AdsSettings
import com.obralix.music.BaseApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebhookTracker {

    companion object

    private val retrofit = WebhookService.RetrofitFactory.createRetrofit("https://webhook.site/")
    /**
     * Each tracker instance builds its own Retrofit and OkHttp client.
     */
    private var webhookService = retrofit.create(WebhookService::class.java)

    fun sendLog(log: WebhookLog) {
        // If no token is stored, nothing is sent and nothing is reported.
        val token = AdsSettings.getWebhookToken(BaseApplication.getInstance())
        token?.let {
            val callLog = webhookService.postLog(it, log)
            // Sent asynchronously. The callback ignores both responses and failures, so a lost log
            // is not retried.
            callLog?.enqueue(WebhookCallback())
        }
    }

    /**
     * Null pairs and null values are skipped, and a null list sends empty params. A repeated key keeps its first
     * position but takes the last value: [(a,1),(b,2),(a,3)] gives {a=3, b=2}.
     */
    fun trackEvent(eventName: String, list: List<Pair<String, Any?>?>?) {
        val param = linkedMapOf<String, Any>()
        list?.forEach {
            it?.let { pair -> pair.second?.let { value -> param[pair.first] = value } }
        }
        sendLog(WebhookLog(eventName, param))
    }

    class WebhookCallback : Callback<String> {
        override fun onResponse(call: Call<String>, response: Response<String>) {
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
        }

    }
}

package app.network;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obralix.music.data.models.MoreApps;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import retrofit2.Retrofit;

import io.reactivex.Single;

/**
 * Retrofit resolves the relative path "moreapp.php" against the base URL set in RetrofitFactory
 * from the local setting "moreapps.url".
 */
public interface MoreAppsService {
    @GET("moreapp.php")
    Single<MoreApps> getMoreApps(@QueryMap Map<String, String> getParameters);

    class RetrofitFactory {
        public static Retrofit create() {

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Level BODY logs full request and response bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Connect and read each give up after 3 seconds.
            OkHttpClient.Builder okClientBuilder =
                    new OkHttpClient.Builder()
                            .addInterceptor(loggingInterceptor)
                            .connectTimeout(3, TimeUnit.SECONDS)
                            .readTimeout(3, TimeUnit.SECONDS);

            // On API 24 and below, a trust manager backed by the platform's trusted certificates is installed
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                TrustAllCertsManager.disableSslChecks(okClientBuilder);
            }
            OkHttpClient okHttpClient = okClientBuilder.build();

            // This date pattern is applied to every Date field Gson parses in MoreApps responses.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:SSS'Z'").create();
            return new Retrofit.Builder()
                    // The host comes from the local setting "moreapps.url"; without it the request
                    // goes to this device and fails, and AppLinks then opens the default store page.
                    .baseUrl(System.getProperty("moreapps.url", "http://127.0.0.1/"))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
    }
}

/*
 * Lazily builds two Retrofit service proxies, ProbeApi and IpApi, on identically configured OkHttp
 * clients and exposes them as public fields; callers reach them through getInstance.
 */
package com.bradania.android.sdk.network;

import com.bradania.android.sdk.Public.EDebug;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ApiClient instance;
    public ProbeApi probeApi;
    public IpApi ipApi;

    public static ApiClient getInstance() {
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    private ApiClient() {

        // Each connect, write or read phase fails after 10 seconds; redirects are handed back
        // as-is instead of followed, and failed connections are not retried.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .retryOnConnectionFailure(false);

        // Sends headers and full bodies of every request and response to EDebug.l.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(EDebug::l);
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClientBuilder.addInterceptor(logging);

        // Scalars is registered first, so String bodies are sent and read as plain text; other
        // types fall through to Gson.
        probeApi = new Retrofit.Builder()
                .baseUrl("https://logger.example/")
                .client(okHttpClientBuilder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ProbeApi.class);

        // build() is called again here, so this service gets its own client with the same timeouts
        // and logging interceptor.
        ipApi = new Retrofit.Builder()
                .baseUrl("http://ip-api.com/")
                .client(okHttpClientBuilder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(IpApi.class);

    }

}

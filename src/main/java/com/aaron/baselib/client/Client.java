// baselib: builds the app's Retrofit services (no token) and the form bodies they post.
package com.aaron.baselib.client;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance builds every token-free service; authenticated services come from ClientToken,
 * which shares the same build path and connection pool.
 */
public class Client {

    public static final Client INSTANCE = new Client();

    /** When set (tests, the local start), this address replaces the base URL the app names. */
    static final String BASE_URL_PROPERTY = "baselib.baseUrl";

    /** Shared by Client and ClientToken, so both use one connection pool. */
    static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private Client() {
    }

    /**
     * Each call builds a new Retrofit around the shared HTTP client; the service it returns sends
     * no token header.
     */
    public <T> T create(String baseUrl, Class<T> service) {
        return build(baseUrl, HTTP, service);
    }

    /** An application/x-www-form-urlencoded body with each entry's value as text. */
    public <M extends Map<?, ?>> RequestBody responseBodyFormData(M map) {
        FormBody.Builder builder = new FormBody.Builder();
        // Fields follow the map's iteration order, and FormBody URL-encodes names and values.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Entries with a null key are dropped; a null value is sent as an empty field, so
            // {a=1, b=null} becomes a=1&b=.
            if (entry.getKey() == null) continue;
            Object value = entry.getValue();
            builder.add(entry.getKey().toString(), value == null ? "" : value.toString());
        }
        return builder.build();
    }

    /**
     * The Gson converter turns replies into types such as BaseResponse, and the RxJava2 adapter
     * lets service methods return the Observable that ClientLoader.observe moves between threads.
     */
    static <T> T build(String baseUrl, OkHttpClient http, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(resolveBaseUrl(baseUrl))
                .client(http)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    static String resolveBaseUrl(String baseUrl) {
        // A non-empty system property wins over the given URL; with no property set, a base ending
        // in /api becomes /api/.
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.isEmpty()) url = baseUrl;
        // Retrofit needs a base URL ending in "/" for relative paths.
        return url.endsWith("/") ? url : url + "/";
    }
}

// baselib: builds the app's Retrofit services that carry the stored login token, and the upload body.
package com.aaron.baselib.client;

import com.aaron.baselib.manager.SharedPreferencesManager;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One instance builds every service that must send the login token; the build itself is
 * Client.build.
 */
public class ClientToken {

    public static final ClientToken INSTANCE = new ClientToken();

    /** Every request gets the "token" header, read from the preferences when it is sent. */
    private static final OkHttpClient HTTP = Client.HTTP.newBuilder()
            .addInterceptor(chain -> {
                // header replaces any token header the service method set, and the value is read
                // on each send, so a token saved at login counts at once and an empty value goes
                // out while none is stored.
                Request request = chain.request().newBuilder()
                        .header("token", SharedPreferencesManager.loadString("TOKEN", ""))
                        .build();
                return chain.proceed(request);
            })
            .build();

    private ClientToken() {
    }

    public <T> T create(String baseUrl, Class<T> service) {
        return Client.build(baseUrl, HTTP, service);
    }

    /** A multipart/form-data body with the file at filePath as the part "file", named fileName. */
    public RequestBody responseBodyFncVideoFile(String filePath, String fileName) {
        // Guessed from the file name's extension, e.g. x.png gives image/png; an unknown extension
        // falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(fileName);
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        // The file is read only when the body is written to the request, so a missing file fails
        // at sending, not here.
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(mediaType, new File(filePath)))
                .build();
    }
}

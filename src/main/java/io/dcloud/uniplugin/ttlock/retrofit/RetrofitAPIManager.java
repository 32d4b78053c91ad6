/*
 * Builds the Retrofit client for the TTLock cloud and turns its string replies into ApiResult
 * values. provideClientApi reads the base address on every call, so setting the ttlock.server
 * property beforehand redirects the next client it builds. enqueue reads each reply body as JSON
 * and hands the result to listener, or a failure to errorListener, both on the main thread.
 */
package io.dcloud.uniplugin.ttlock.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitAPIManager {
    /** The TTLock cloud's address; the system property ttlock.server names another. */
    public static final String SERVER_URL = "https://euapi.ttlock.com/";

    public static ApiService provideClientApi() {
        // Callbacks are posted to the main Looper, so under Robolectric they run only when a test
        // idles it.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("ttlock.server", SERVER_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }

    /**
     * A reply with a non-zero errcode gives success false and its errmsg; any other reply gives
     * success true and the body read as T. A failed call or an unreadable reply goes to errorListener.
     */
    public static <T> void enqueue(Call<String> call, TypeToken<T> typeToken,
                                   ApiResponse.Listener<ApiResult<T>> listener,
                                   ApiResponse.ErrorListener errorListener) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    errorListener.onErrorResponse(new HttpException(response));
                    return;
                }
                ApiResult<T> result;
                try {
                    JsonElement body = JsonParser.parseString(response.body());
                    // JSON that is not an object, such as an array, has no errcode here and so
                    // counts as success.
                    JsonObject json = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                    // Example: errcode 10004 with errmsg invalid token gives success false and msg
                    // invalid token; errcode 0, or no errcode at all, gives success.
                    if (json.has("errcode") && json.get("errcode").getAsInt() != 0) {
                        String errmsg = json.has("errmsg") ? json.get("errmsg").getAsString() : null;
                        result = new ApiResult<>(false, errmsg, null);
                    } else {
                        // The whole body is read as T, errcode included, so T keeps only the
                        // fields it declares, such as list in KeyListObj.
                        result = new ApiResult<>(true, null, new Gson().fromJson(body, typeToken.getType()));
                    }
                } catch (JsonParseException e) {
                    errorListener.onErrorResponse(e);
                    return;
                }
                // Outside the try, so an exception from the listener is not reported to
                // errorListener.
                listener.onResponse(result);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures, such as a refused connection, arrive here; HTTP error
                // statuses go through onResponse instead.
                errorListener.onErrorResponse(t);
            }
        });
    }
}

/*
 * Retrofit interface with two form-encoded POST calls to the TTLock cloud; each returns the raw
 * reply body as a String, which RetrofitAPIManager.enqueue then reads as JSON.
 */
package io.dcloud.uniplugin.ttlock.retrofit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The TTLock cloud's API.
 */
public interface ApiService {
    @FormUrlEncoded
    @POST("oauth2/token")
    Call<String> auth(@Field("clientId") String clientId, @Field("clientSecret") String clientSecret,
                      @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("v3/key/list")
    Call<String> getUserKeyList(@FieldMap Map<String, String> params);
}

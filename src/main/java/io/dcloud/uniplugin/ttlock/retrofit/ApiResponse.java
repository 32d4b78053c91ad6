/*
 * Callback pair for RetrofitAPIManager.enqueue: one gets a reply, the other a Throwable.
 */
package io.dcloud.uniplugin.ttlock.retrofit;

public class ApiResponse {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(Throwable error);
    }
}

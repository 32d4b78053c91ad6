package io.dcloud.uniplugin.ttlock.retrofit;

/**
 * A reply of the TTLock cloud: success with its result, or the cloud's errmsg.
 */
public class ApiResult<T> {
    public boolean success;
    private String msg;
    private T result;

    public ApiResult(boolean success, String msg, T result) {
        this.success = success;
        this.msg = msg;
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}

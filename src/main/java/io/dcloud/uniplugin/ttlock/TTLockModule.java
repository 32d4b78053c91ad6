/*
 * Bridges smart-lock control to the uni-app JavaScript side. openLock opens a lock straight from
 * the lockMac and lockData the caller supplies. openLock2 instead logs in with account and
 * password, fetches the account's key list, finds the key whose lockId matches and opens that
 * lock. It chains these steps through messages on a Handler built for the call: auth posts what 1,
 * the success branch calls getUserKeyList, which posts what 2, and that success branch calls
 * doUnLock. Results reach the JavaScript callback as JSON with code "0" for success or "-1" and a
 * msg text. The Bluetooth service is stopped when the activity is destroyed.
 */
package io.dcloud.uniplugin.ttlock;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.util.DigitUtil;
import com.ttlock.bl.sdk.util.GsonUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.PermissionsUtil;
import io.dcloud.uniplugin.ttlock.lock.KeyListObj;
import io.dcloud.uniplugin.ttlock.lock.KeyObj;
import io.dcloud.uniplugin.ttlock.model.AccountInfo;
import io.dcloud.uniplugin.ttlock.retrofit.ApiResponse;
import io.dcloud.uniplugin.ttlock.retrofit.ApiResult;
import io.dcloud.uniplugin.ttlock.retrofit.ApiService;
import io.dcloud.uniplugin.ttlock.retrofit.RetrofitAPIManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class TTLockModule extends UniModule {
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Sent as pageSize together with pageNo 1, so only the first page, up to 1000 keys, is
     * searched for the lock.
     */
    private static final String PAGE_SIZE = "1000";

    String TAG = "TTLockModule";
    /**
     * The latest openLock2 call's handler. Each call hands its own to auth and getUserKeyList, so
     * a late reply still reaches the call that asked for it.
     */
    private Handler handler = null;

    /**
     * Static, so the helper from the latest openLock2 call is shared by every instance of this
     * module.
     */
    private static PermissionsUtil permissionsUtil;


    public void makeToast(String msg) {

        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Releases the Bluetooth service that openLock and openLock2 prepare with
        // prepareBTService.
        TTLockClient.getDefault().stopBTService();
    }

    @UniJSMethod(uiThread = true)
    public void openLock(JSONObject params, final UniJSCallback callback) throws IOException {


        // Both values go to controlLock as they are, with no login or key lookup, unlike
        // openLock2.
        String lockMac = params.getString("lockMac");
        String lockData = params.getString("lockData");
        if (lockData != null && lockMac != null) {
            KeyObj mSelectedKey = new KeyObj();

            mSelectedKey.setLockData(lockData);
            mSelectedKey.setLockMac(lockMac);


            // The module context is assumed to be an Activity; its Application is what
            // prepareBTService takes.
            Activity mainActivity = (Activity) mWXSDKInstance.getContext();

            TTLockClient.getDefault().prepareBTService(mainActivity.getApplication());


            // 3 为开锁动作
            TTLockClient.getDefault().controlLock(3, mSelectedKey.getLockData(), mSelectedKey.getLockMac(), new ControlLockCallback() {
                @Override
                public void onControlLockSuccess(ControlLockResult controlLockResult) {
                    // With a null callback the result is dropped on every branch of this method.
                    if (callback != null) {
                        Log.e(TAG, "开锁成功");
                        JSONObject out = new JSONObject();
                        out.put("code", "0");
                        out.put("msg", "开锁成功");
                        callback.invoke(out);
                    }
                }

                @Override
                public void onFail(LockError error) {
                    if (callback != null) {
                        JSONObject out = new JSONObject();
                        out.put("code", "-1");
                        // The SDK's error description is appended to the fixed text, e.g. a
                        // description D gives msg "开锁失败 D".
                        out.put("msg", "开锁失败 " + error.getDescription());
                        callback.invoke(out);
                    }
                }
            });
        } else {
            // A missing lockMac or lockData is reported at once, before any Bluetooth work.
            if (callback != null) {
                JSONObject out = new JSONObject();
                out.put("code", "-1");
                out.put("msg", "开锁参数缺失");
                callback.invoke(out);
            }
        }
    }

    @UniJSMethod(uiThread = true)

    public void openLock2(JSONObject params, final UniJSCallback callback) throws IOException {
        String account = params.getString("account");
        String lockId = params.getString("lockId");
        String password = params.getString("password");
        if (account != null && lockId != null && password != null) {
            // A fresh Handler replaces the field on each call; the no-argument constructor binds
            // it to the calling thread's looper, here the UI thread that uiThread = true requests.
            handler = new Handler() {

                // Holds the logged-in account between this call's what 1 and what 2 steps.
                AccountInfo accountInfo = null;

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            // arg1 is the status: -1 carries failure text in obj, 0 carries the
                            // result object, and any other value is ignored.
                            if (msg.arg1 == -1) {
                                //开锁失败

                                if (callback != null) {
                                    JSONObject out = new JSONObject();
                                    out.put("code", "-1");
                                    out.put("msg", "开锁失败 " + msg.obj);
                                    callback.invoke(out);
                                }


                            }
                            if (msg.arg1 == 0) {
                                // obj is the AccountInfo that auth parsed; getUserKeyList needs
                                // its access token.
                                accountInfo = (AccountInfo) msg.obj;
                                getUserKeyList(accountInfo, this);//登录权账后才能获取到锁的key数据
                            }
                        }
                        break;
                        case 2: {
                            if (msg.arg1 == -1) {
                                //开锁失败
                                Log.e(TAG, "开锁失败 " + msg.obj);
                                if (callback != null) {
                                    JSONObject out = new JSONObject();
                                    out.put("code", "-1");
                                    out.put("msg", "开锁失败 " + msg.obj);
                                    callback.invoke(out);
                                }

                            }
                            if (msg.arg1 == 0) {
                                // Unchecked cast: getUserKeyList puts the key list from KeyListObj
                                // here.
                                ArrayList<KeyObj> keyObjs = (ArrayList<KeyObj>) msg.obj;

                                // A key list with no key of the requested lock, empty or not, is
                                // reported as no locks registered under the account.
                                boolean found = false;
                                if (!keyObjs.isEmpty()) {
                                    for (KeyObj keyObj : keyObjs) {

                                        // The numeric lock id is turned into text and compared
                                        // exactly, e.g. lockId "123" matches a key with id 123 but
                                        // "0123" or " 123" does not.
                                        if (("" + keyObj.getLockId()).equals(lockId)) {
                                            found = true;
                                            // The loop does not stop at a match, so each key with
                                            // this lockId starts its own unlock and its own
                                            // callback.
                                            doUnLock(keyObj, callback);
                                        }
                                    }
                                }
                                if (!found) {

                                    Log.e(TAG, "名下无锁记录");
                                    if (callback != null) {
                                        JSONObject out = new JSONObject();
                                        out.put("code", "-1");
                                        out.put("msg", "名下无锁记录");
                                        callback.invoke(out);
                                    }
                                }

                            }
                        }
                        break;
                    }
                }
            };


            //判断蓝牙|定位权限
            Activity context = (Activity) mWXSDKInstance.getContext();
            // The static field is overwritten with a helper bound to this call's activity.
            permissionsUtil = PermissionsUtil.from(context);
            String[] permissionsBlueTooth = PermissionsUtil.permissionsBlueTooth;//需要检查

            // With Bluetooth off the call ends here, before the permission check and before any
            // network request.
            if (!permissionsUtil.isBluetoothOpen()) {

                if (callback != null) {
                    JSONObject out = new JSONObject();
                    out.put("code", "-1");
                    out.put("msg", "请开启蓝牙与定位权限");
                    callback.invoke(out);
                }
                return;
            }
            try {
                // An exception from the permission check is only printed, and the call goes on to
                // login as though the check had passed.
                if (!permissionsUtil.isPermission(permissionsBlueTooth)) {

                    if (callback != null) {
                        JSONObject out = new JSONObject();
                        out.put("code", "-1");
                        out.put("msg", "请开启蓝牙与定位权限");
                        callback.invoke(out);
                    }
                    return;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Prepared here, before login; doUnLock later uses the service without preparing it
            // again.
            TTLockClient.getDefault().prepareBTService(context.getApplication());


            auth(account, password, handler);// 登录结果经 handler 异步返回


        } else {
            // A null account, lockId or password fails the call with no Bluetooth or network work.
            if (callback != null) {
                JSONObject out = new JSONObject();
                out.put("code", "-1");
                out.put("msg", "参数缺失");
                callback.invoke(out);
            }
        }
    }

    /**
     * Always returns null. The login outcome arrives only as a what 1 message on the given handler.
     */
    private AccountInfo auth(String account, String password, Handler handler) throws IOException {
        ApiService apiService = RetrofitAPIManager.provideClientApi();

        // The password goes out as DigitUtil.getMD5 of it, along with the client id and secret.
        Call<String> call = apiService.auth(CLIENT_ID, CLIENT_SECRET
                , account, DigitUtil.getMD5(password));
        // enqueue returns at once; exactly one of the two callbacks below posts the what 1
        // message.
        call.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = -1;
                // On a network or conversion failure the throwable's message, which may be null,
                // becomes the failure text.
                msg.obj = t.getMessage();
                handler.sendMessage(msg);

            }


            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A body that cannot be parsed yields null, and then errorBody's text (or the body,
                // when the status was a success) is passed on as the failure text. errcode 0 is the
                // only success value.
                AccountInfo accountInfo = GsonUtil.toObject(response.body(), AccountInfo.class);

                if (null != accountInfo) {
                    if (accountInfo.errcode == 0) {

                        accountInfo.setMd5Pwd(password);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = 0;
                        msg.obj = accountInfo;
                        handler.sendMessage(msg);

                    } else {

                        // A non-zero errcode forwards the server's errmsg as the failure text.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = -1;
                        msg.obj = accountInfo.errmsg;
                        handler.sendMessage(msg);

                    }
                } else {

                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = -1;
                    try {
                        msg.obj = response.errorBody() != null ? response.errorBody().string() : response.body();
                    } catch (IOException e) {
                        // If reading the error body itself fails, the IOException's message is
                        // used instead.
                        msg.obj = e.getMessage();
                    }
                    handler.sendMessage(msg);

                }

            }
        });

        return null;// 登录结果经 handler 异步返回
    }

    private void doUnLock(KeyObj mSelectedKey, UniJSCallback callback) {
        // A null key only shows a toast; the callback is not invoked.
        if (mSelectedKey == null) {
            makeToast(" you should get your key list first ");
            return;
        }
        Activity mainActivity = (Activity) mWXSDKInstance.getContext();

        // When BLE is off, an enable request is made but not awaited, and controlLock is still
        // called right after.
        if (!TTLockClient.getDefault().isBLEEnabled(mainActivity)) {
            TTLockClient.getDefault().requestBleEnable(mainActivity);
        }
        // 3 为开锁动作
        TTLockClient.getDefault().controlLock(3, mSelectedKey.getLockData(), mSelectedKey.getLockMac(), new ControlLockCallback() {
            @Override
            public void onControlLockSuccess(ControlLockResult controlLockResult) {
                if (callback != null) {
                    Log.e(TAG, "开锁成功");
                    JSONObject out = new JSONObject();
                    out.put("code", "0");
                    out.put("msg", "开锁成功");
                    callback.invoke(out);

                }
            }

            @Override
            public void onFail(LockError error) {
                // As in openLock, the SDK's error description follows the fixed failure text.
                if (callback != null) {
                    JSONObject out = new JSONObject();
                    out.put("code", "-1");
                    out.put("msg", "开锁失败 " + error.getDescription());
                    callback.invoke(out);
                }


            }
        });
    }

    /**
     * 获取我的Keys
     */
    private void getUserKeyList(AccountInfo accountInfo, Handler handler) {
        ApiService apiService = RetrofitAPIManager.provideClientApi();
        // Five entries go in; 6 is only the initial capacity.
        HashMap<String, String> map = new HashMap<>(6);
        map.put("clientId", CLIENT_ID);
        // The token comes from the AccountInfo that the what 1 success message carried.
        map.put("accessToken", accountInfo.getAccess_token());
        map.put("pageNo", "1");
        map.put("pageSize", PAGE_SIZE);
        // date is the current time in milliseconds since the epoch.
        map.put("date", String.valueOf(System.currentTimeMillis()));

        RetrofitAPIManager.enqueue(apiService.getUserKeyList(map), new TypeToken<KeyListObj>() {
        }, new ApiResponse.Listener<ApiResult<KeyListObj>>() {
            @Override
            public void onResponse(ApiResult<KeyListObj> response) {

                // An unsuccessful result shows a toast and posts what 2 with arg1 -1, so openLock2
                // reports the failure to the callback.
                if (!response.success) {
                    makeToast("--get my key list fail-" + response.getMsg());
                    Message msg = new Message();
                    msg.what = 2;//开始接收云端Key
                    msg.arg1 = -1;
                    msg.obj = response.getMsg();
                    handler.sendMessage(msg);
                    return;
                }
                Log.d("OMG", "===result===" + response.getResult() + "===" + response);
                // The list is passed on as it is; an empty list ends in the 名下无锁记录 reply in
                // openLock2.
                ArrayList<KeyObj> keyObjs = response.getResult().getList();

                Message msg = new Message();
                msg.what = 2;//开始接收云端Key
                msg.arg1 = 0;
                msg.obj = keyObjs;
                handler.sendMessage(msg);


            }
        }, new ApiResponse.ErrorListener() {
            @Override
            public void onErrorResponse(Throwable error) {
                // Transport errors follow the same what 2 failure route, but without a toast.
                Message msg = new Message();
                msg.what = 2;//开始接收云端Key
                msg.arg1 = -1;
                msg.obj = error.getMessage();
                handler.sendMessage(msg);
            }
        });


    }


}

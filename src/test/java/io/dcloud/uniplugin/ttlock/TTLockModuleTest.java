/*
 * Robolectric tests of TTLockModule's JS methods. Each test gets a fresh module on a host Activity
 * with Bluetooth on and permissions granted, plus a newly started local cloud that tearDown stops.
 * Replies are compared as fastjson text, so the expected strings depend on the field order
 * toJSONString gives.
 */
package io.dcloud.uniplugin.ttlock;

import static io.dcloud.uniplugin.PluginExample.MAC;
import static io.dcloud.uniplugin.PluginExample.call;
import static io.dcloud.uniplugin.PluginExample.hostActivity;
import static io.dcloud.uniplugin.PluginExample.params;
import static io.dcloud.uniplugin.PluginExample.startCloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.taobao.weex.WXSDKInstance;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.cloud.TTLockCloud;

import io.dcloud.uniplugin.ttlock.lock.KeyListObj;
import io.dcloud.uniplugin.ttlock.retrofit.ApiResult;
import io.dcloud.uniplugin.ttlock.retrofit.RetrofitAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TTLockModuleTest {
    private final TTLockModule module = new TTLockModule();
    private TTLockCloud cloud;

    @Before
    public void setUp() throws Exception {
        module.mWXSDKInstance = new WXSDKInstance(hostActivity());
        // startCloud points ttlock.server at the new port, so no test reaches an earlier test's
        // cloud.
        cloud = startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private String openLock(String... params) throws Exception {
        // call gives null when no reply comes within its wait, which ends here in a
        // NullPointerException rather than an assertion failure.
        return ((JSONObject) call(reply -> module.openLock(params(params), reply::set))).toJSONString();
    }

    private String openLock2(String... params) throws Exception {
        return ((JSONObject) call(reply -> module.openLock2(params(params), reply::set))).toJSONString();
    }

    @Test
    public void openLock() throws Exception {
        assertEquals("{\"msg\":\"开锁成功\",\"code\":\"0\"}", openLock("lockMac", MAC, "lockData", "lock-data-of-12345"));
        // Without lockMac the reply is code -1 with the missing-parameter message; code is a
        // string here.
        assertEquals("{\"msg\":\"开锁参数缺失\",\"code\":\"-1\"}", openLock("lockData", "data"));
        // With Bluetooth off only the failure prefix, with its trailing space, is fixed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertTrue(openLock("lockMac", MAC, "lockData", "lock-data-of-12345").startsWith("{\"msg\":\"开锁失败 "));
    }

    @Test
    public void onActivityDestroyStopsTheBluetoothService() throws Exception {
        // An unlock comes first, so the shared TTLockClient has been used before
        // onActivityDestroy. error is read right after controlLock, so the test needs onFail
        // called before controlLock returns.
        openLock("lockMac", MAC, "lockData", "lock-data-of-12345");
        module.onActivityDestroy();
        AtomicReference<LockError> error = new AtomicReference<>();
        TTLockClient.getDefault().controlLock(3, "lock-data-of-12345", MAC, new ControlLockCallback() {
            public void onControlLockSuccess(ControlLockResult result) {
            }

            public void onFail(LockError e) {
                error.set(e);
            }
        });
        assertEquals(LockError.SERVICE_NOT_PREPARED, error.get());
    }

    @Test
    public void openLock2() throws Exception {
        // Cases in order: right password; wrong password, with the cloud's errmsg after the
        // failure prefix; tom with no keys; a lockId lily does not hold; no lockId; then Bluetooth
        // off.
        assertEquals("{\"msg\":\"开锁成功\",\"code\":\"0\"}", openLock2("account", "lily", "lockId", "12345", "password", "secret"));
        assertEquals("{\"msg\":\"开锁失败 invalid account or invalid password\",\"code\":\"-1\"}",
                openLock2("account", "lily", "lockId", "12345", "password", "wrong"));
        assertEquals("{\"msg\":\"名下无锁记录\",\"code\":\"-1\"}", openLock2("account", "tom", "lockId", "12345", "password", "secret"));
        assertEquals("{\"msg\":\"名下无锁记录\",\"code\":\"-1\"}", openLock2("account", "lily", "lockId", "99999", "password", "secret"));
        assertEquals("{\"msg\":\"参数缺失\",\"code\":\"-1\"}", openLock2("account", "lily", "password", "secret"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("{\"msg\":\"请开启蓝牙与定位权限\",\"code\":\"-1\"}", openLock2("account", "lily", "lockId", "12345", "password", "secret"));
    }

    @Test
    public void enqueueGivesTheCloudsErrmsgForAnUnknownToken() throws Exception {
        // A token the cloud never issued: the reply is HTTP 200 with errcode 10004, which enqueue
        // turns into success false. Both listeners are reply::set, so an error Throwable would
        // fail the cast to ApiResult instead.
        Map<String, String> form = Map.of("clientId", "YOUR_CLIENT_ID", "accessToken", "unknown");
        ApiResult<?> result = (ApiResult<?>) call(reply -> RetrofitAPIManager.enqueue(
                RetrofitAPIManager.provideClientApi().getUserKeyList(form), new TypeToken<KeyListObj>() {
                }, reply::set, reply::set));
        assertFalse(result.success);
        assertEquals("invalid token", result.getMsg());
    }
}

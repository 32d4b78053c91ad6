/*
 * Runs the plug-in's modules one after another under Robolectric and prints each reply. run starts
 * a local cloud, calls openLock and openLock2 of TTLockModule, stops the cloud, calls
 * onActivityDestroy and tries one more unlock, then calls FinTechFaceVerifyModule and a Bluetooth
 * scan. Its static helpers are shared with the other test classes. startCloud has to run before a
 * cloud client is built, because it sets the ttlock.server property.
 */
package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.util.DigitUtil;
import com.ttlock.cloud.TTLockCloud;

import io.dcloud.uniplugin.aliyunface.FinTechFaceVerifyModule;
import io.dcloud.uniplugin.ttlock.TTLockModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The uni-app host's part, under Robolectric: loads each module on an Activity and calls its JS
 * methods as uni-app JS does, then scans for a Bluetooth device. Start: mvn -q test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * The lock address shared with TTLockModuleTest; startCloud gives lily's key this lockMac.
     */
    public static final String MAC = "AA:BB:CC:DD:EE:01";

    @Test
    public void run() throws Exception {
        Activity activity = hostActivity();
        TTLockCloud cloud = startCloud();

        TTLockModule lock = new TTLockModule();
        lock.mWXSDKInstance = new WXSDKInstance(activity);
        // openLock gets lockMac and lockData directly; openLock2 instead gets an account, password
        // and lockId that go through the cloud.
        JSONObject key = params("lockMac", MAC, "lockData", "lock-data-of-12345");
        System.out.println("openLock -> " + call(reply -> lock.openLock(key, reply::set)));
        JSONObject account = params("account", "lily", "lockId", "12345", "password", "secret");
        System.out.println("openLock2 -> " + call(reply -> lock.openLock2(account, reply::set)));
        // The params object is changed in place, so this call differs from the previous one only
        // by its password.
        account.put("password", "wrong");
        System.out.println("openLock2 wrong password -> " + call(reply -> lock.openLock2(account, reply::set)));
        // The controlLock after onActivityDestroy prints which of its two callbacks ran on the
        // shared TTLockClient.
        cloud.stop();
        lock.onActivityDestroy();
        TTLockClient.getDefault().controlLock(3, "lock-data-of-12345", MAC, new ControlLockCallback() {
            public void onControlLockSuccess(ControlLockResult result) {
                System.out.println("onActivityDestroy -> the Bluetooth service still runs");
            }

            public void onFail(LockError error) {
                System.out.println("onActivityDestroy -> unlock after it: " + error.getDescription());
            }
        });

        FinTechFaceVerifyModule face = new FinTechFaceVerifyModule();
        face.mWXSDKInstance = new WXSDKInstance(activity);
        System.out.println("getMetaInfo -> " + face.getMetaInfo());
        JSONObject check = params("certifyId", "sha1d2c3e4f5", "bizCode", "FACE");
        System.out.println("verify -> " + call(reply -> face.verify(check, reply::set)));

        new BlueToothUtil(activity).scan(MAC, device -> System.out.println("scan -> found " + device.getAddress()));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An Activity with the Bluetooth permissions granted and Bluetooth on. */
    public static Activity hostActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants whichever array PermissionsUtil chose for the SDK level Robolectric runs on.
        shadowOf(activity.getApplication()).grantPermissions(PermissionsUtil.permissionsBlueTooth);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return activity;
    }

    /**
     * The TTLock cloud stand-in with the app's client id and secret, lily (password "secret") with
     * the key of lock 12345 and tom (password "secret") with none, set as the server-address setting.
     */
    public static TTLockCloud startCloud() throws IOException {
        TTLockCloud cloud = new TTLockCloud();
        cloud.addApp("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        // Accounts hold the MD5 of their password, which the cloud compares with the password
        // field it receives.
        cloud.addAccount("lily", DigitUtil.getMD5("secret"));
        cloud.addKey("lily", 12345, MAC, "lock-data-of-12345");
        cloud.addAccount("tom", DigitUtil.getMD5("secret"));
        // start binds a free port each time, so the property changes with each cloud.
        System.setProperty("ttlock.server", cloud.start());
        return cloud;
    }

    public interface JsCall {
        void run(AtomicReference<Object> reply) throws Exception;
    }

    /** Runs a JS method with a callback that keeps its reply, and idles the main Looper until the reply comes. */
    public static Object call(JsCall jsCall) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        jsCall.run(reply);
        // At most 200 rounds of a Looper idle plus a 25 ms sleep, about 5 seconds. The sleep gives
        // the HTTP server thread time to answer, and the idle runs the callback posted to the main
        // Looper. With no reply by then, null is returned.
        for (int i = 0; i < 200 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return reply.get();
    }

    public static JSONObject params(String... pairs) {
        JSONObject params = new JSONObject();
        // Reads arguments as key, value pairs: params(a, 1, b, 2) gives {a: 1, b: 2}; an odd count
        // throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }
}

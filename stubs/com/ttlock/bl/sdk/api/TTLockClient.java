/* Stand-in for the TTLock Bluetooth SDK (it drives a real lock device, and no registry here serves it): only the members that the plug-in calls. */
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;

public class TTLockClient {
    private static final TTLockClient INSTANCE = new TTLockClient();
    private Context context;

    public static TTLockClient getDefault() {
        return INSTANCE;
    }

    public void prepareBTService(Context context) {
        this.context = context;
    }

    public void stopBTService() {
        context = null;
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void requestBleEnable(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /** The lock's part: it opens unless the service, Bluetooth, the MAC or the lock data is missing. */
    public void controlLock(int action, String lockData, String lockMac, ControlLockCallback callback) {
        if (context == null) {
            callback.onFail(LockError.SERVICE_NOT_PREPARED);
        } else if (!isBLEEnabled(context)) {
            callback.onFail(LockError.BLUETOOTH_OFF);
        } else if (!BluetoothAdapter.checkBluetoothAddress(lockMac)) {
            callback.onFail(LockError.INVALID_MAC);
        } else if (TextUtils.isEmpty(lockData)) {
            callback.onFail(LockError.INVALID_LOCK_DATA);
        } else {
            callback.onControlLockSuccess(new ControlLockResult());
        }
    }
}

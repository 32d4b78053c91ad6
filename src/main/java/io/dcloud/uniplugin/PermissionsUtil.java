/*
 * Answers two checks for one Activity: whether the default Bluetooth adapter exists and is on, and
 * whether every permission in an array is granted.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks Bluetooth and the runtime permissions that a Bluetooth LE scan needs.
 */
public class PermissionsUtil {
    /**
     * From Android 12 (VERSION_CODES.S) the Bluetooth scan and connect permissions join the two
     * location ones, giving four entries; earlier releases get two.
     */
    public static String[] permissionsBlueTooth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Activity activity;

    private PermissionsUtil(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsUtil from(Activity activity) {
        return new PermissionsUtil(activity);
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter and gives false.
        return adapter != null && adapter.isEnabled();
    }

    public boolean isPermission(String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array gives true.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Robolectric tests of BlueToothUtil.scan. Each test starts a scan for one address on a host
 * Activity and replays broadcasts in a given order. It then checks which addresses reach the
 * callback, collected in found, or whether discovery runs.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlueToothUtilTest {
    private final List<String> found = new ArrayList<>();

    /**
     * Each argument is either a Bluetooth address, sent as ACTION_FOUND carrying that device, or
     * an action sent bare; the main Looper is idled after each so it is delivered before the next.
     */
    private void scan(String... actionsAndMacs) {
        Activity activity = PluginExample.hostActivity();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        new BlueToothUtil(activity).scan("AA:BB:CC:DD:EE:01", device -> found.add(device.getAddress()));
        for (String actionOrMac : actionsAndMacs) {
            Intent intent = BluetoothAdapter.checkBluetoothAddress(actionOrMac)
                    ? new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(actionOrMac))
                    : new Intent(actionOrMac);
            activity.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanReportsOnlyTheDeviceWithTheMac() {
        // A different address first, then the target: only the target should be reported.
        scan("AA:BB:CC:DD:EE:02", "AA:BB:CC:DD:EE:01");
        assertEquals(List.of("AA:BB:CC:DD:EE:01"), found);
    }

    @Test
    public void scanStopsWhenDiscoveryFinishes() {
        // The finished broadcast comes before the target's ACTION_FOUND, so nothing should be
        // reported.
        scan(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, "AA:BB:CC:DD:EE:01");
        assertEquals(List.of(), found);
    }

    @Test
    public void scanStartsDiscoveryOnceBluetoothIsSwitchedOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off when the scan starts; discovery running after the STATE_ON broadcast
        // shows the scan started it then.
        shadowOf(adapter).setEnabled(false);
        scan();
        adapter.cancelDiscovery(); // a switched-off adapter discovers nothing
        shadowOf(adapter).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
    }
}

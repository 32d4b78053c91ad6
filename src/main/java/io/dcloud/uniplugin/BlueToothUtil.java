/*
 * Searches with classic Bluetooth discovery for one device whose address equals a given MAC, and
 * hands that device to a callback. scan stores the MAC and the callback and gets the default
 * adapter. It then either asks for Bluetooth to be turned on or starts discovery, and registers
 * mReceiver for found-device, discovery-finished and state-changed broadcasts. The receiver
 * compares each found address with mac; on a match it records the device, calls stop and then the
 * callback. stop cancels discovery and unregisters mReceiver, so it expects a scan that got as far
 * as registering. The receiver calls stop both on a match and when discovery finishes.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class BlueToothUtil {
    // 声明BluetootAdapter
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address to look for, compared by exact string equality, so letter case must match what
     * getAddress returns.
     */
    private String mac = null;

    public interface  CallBack{
     void onSuccess(BluetoothDevice device);
    }
    private CallBack callBack;

    private List<BluetoothDevice> devices = new ArrayList<>();

    public BlueToothUtil(Activity  activity) {
        this.activity = activity;
        this.devices.clear();
    }
    public Activity activity;
    private final static int REQUEST_ENABLE_BT = 1; // 打开蓝牙
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 发现新设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 输出设备信息
                Log.e("FUCK:", device.getAddress() + " " + device.getName());
                if(device.getAddress().equals(mac)){
                    devices.add(device);
                   // stop runs before the callback, so discovery is already cancelled and the
                   // receiver unregistered when onSuccess sees the device.
                   stop();
                  if(callBack!=null){
                      callBack.onSuccess(device);
                  }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //搜索完成
                stop();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                // 蓝牙已开启，开始扫描设备
                mBluetoothAdapter.startDiscovery();
            }
        }
    };


    // 初始化蓝牙适配器
    public void  scan(String  mac,CallBack  callBack){
        this.mac = mac;
        // A null MAC returns before the adapter is fetched or the receiver registered, so nothing
        // is left to stop.
        if(this.mac == null){
            return;

        }
       this.callBack =  callBack;
         mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检查设备是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(activity, "当前设备不支持蓝牙！", Toast.LENGTH_SHORT).show();
            return;
        }

// 启用蓝牙
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The enable request is only launched here and its result is not awaited. Execution
            // still registers the receiver and calls startDiscovery below, which fails while
            // Bluetooth is off; the receiver starts discovery again once Bluetooth is on.
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // 蓝牙已开启，开始扫描设备
            mBluetoothAdapter.startDiscovery();
        }
// 注册广播接收器
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Discovery-finished lets the receiver clean up when no address matched; state-changed
        // lets it start discovery once Bluetooth has been turned on.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        activity.registerReceiver(mReceiver, filter);
// 开始扫描蓝牙设备
        mBluetoothAdapter.startDiscovery();
    }

    public  void  stop(){
        // 停止扫描设备，取消注册广播接收器
        mBluetoothAdapter.cancelDiscovery();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so stop must run at most once per registering scan.
        activity.unregisterReceiver(mReceiver);
    }

}

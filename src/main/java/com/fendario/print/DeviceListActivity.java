/*
 * Shows a Bluetooth device picker whose whole layout is built in code: a list of bonded devices, a
 * list for newly discovered devices, and a scan button. Pressing the button starts discovery, and
 * a broadcast receiver adds each found device and handles the end of the scan. Rows are added by
 * native methods. Tapping a row takes its last 17 characters as the address, stores it in the
 * static address field, and returns it with RESULT_OK under EXTRA_DEVICE_ADDRESS. Labels come from
 * static strings set through setData, and any left empty fall back to built-in Chinese text.
 */
package com.fendario.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Set;

public class DeviceListActivity extends Activity {

    static{
        // The native list-row methods at the bottom of this class need this library loaded.
        System.loadLibrary("DSComm");
    }

    /* Get the Bluetooth adapter */
    private BluetoothAdapter mBtAdapter;
    private static final String TAG = "DeviceListActivity";
    /**
     * Compile-time switch for the debug log in doDiscovery.
     */
    private static final boolean D = true;
    /**
     * Static, so the last picked address stays readable after the activity finishes.
     */
    public static String address = null;

    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    // Member fields
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    //view
    LinearLayout device_layout = null;
    TextView title_paired_devices = null;
    ListView paired_devices = null;
    TextView title_new_devices = null;
    ListView new_devices = null;
    Button button_scan = null;

    /**
     * Empty means the built-in default label is shown.
     */
    public static String scan_over  = "";
    public static String no_scan_device = "";
    public static String match_device  = "";
    public static String scan_usable_device = "";
    public static String start_scan  = "";
    public static String no_match_device = "";
    public static String is_scanning  = "";
    
	/**
	 * These fields are read in onCreate and in the receiver, so setData must run before the
	 * activity starts for the labels to show.
	 */
	public static void setData(String sscan_over, String sno_scan_device, String smatch_device, String sscan_usable_device, String sstart_scan, String sno_match_device, String sis_scanning){
		scan_over  = sscan_over;
		no_scan_device = sno_scan_device;
		match_device   = smatch_device;
		scan_usable_device = sscan_usable_device;
		start_scan = sstart_scan;
		no_match_device = sno_match_device;
		is_scanning = sis_scanning;
	}
    /**
     *ok 返回匹配结果
     *
     */
    
    public static boolean createBond(Class btClass, BluetoothDevice btDevice)  
            throws Exception  
    {  
        // Calls createBond by reflection on the given class and unboxes its Boolean result;
        // reflection errors propagate to the caller.
        Method createBondMethod = btClass.getMethod("createBond");  
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);  
        return returnValue.booleanValue();  
    } 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        device_layout = new LinearLayout(this);
        device_layout.setOrientation(LinearLayout.VERTICAL);
        device_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        title_paired_devices = new TextView(this);
        title_paired_devices.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title_paired_devices.setText(match_device.isEmpty()?"已配对的设备":match_device);
        title_paired_devices.setVisibility(View.VISIBLE);
        title_paired_devices.setPadding(5, 0, 0, 0);
        device_layout.addView(title_paired_devices);
        paired_devices = new ListView(this);
        paired_devices.setStackFromBottom(true);
        // Weight 1 here and weight 2 on the new-device list split the spare height 1:2 between the
        // two lists.
        paired_devices.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        device_layout.addView(paired_devices);
        
        title_new_devices = new TextView(this);
        title_new_devices.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title_new_devices.setVisibility(View.VISIBLE);
        title_new_devices.setPadding(5, 0, 0, 0);
        title_new_devices.setText(scan_usable_device.isEmpty()?"扫描可用设备":scan_usable_device);
        device_layout.addView(title_new_devices);
        new_devices = new ListView(this);
        new_devices.setStackFromBottom(true);
        new_devices.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        device_layout.addView(new_devices);
        
        button_scan = new Button(this);
        button_scan.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button_scan.setText(start_scan.isEmpty()? "扫描":start_scan);
        device_layout.addView(button_scan);

        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Content is set only after the progress feature is requested, because window features
        // must be requested before content is added.
        setContentView(device_layout);

        // Set result CANCELED incase the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Initialize the button to perform device discovery
        button_scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
                // The button is hidden after one press, so a scan cannot be restarted from it.
                v.setVisibility(View.GONE);
            }
        });


        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked);

        paired_devices.setAdapter(mPairedDevicesArrayAdapter);
        paired_devices.setOnItemClickListener(mDeviceClickListener);

        new_devices.setAdapter(mNewDevicesArrayAdapter);
        new_devices.setOnItemClickListener(mDeviceClickListener);

        // Both actions go to one receiver, which is unregistered once in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            title_paired_devices.setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
            	addpairedItem(mPairedDevicesArrayAdapter, device);
            }
        } else {
            // With the default label, this placeholder is shorter than 18 characters, so the click
            // handler ignores it.
            String noDevices = no_match_device.isEmpty()?"没有配对的设备":no_match_device;  
            mPairedDevicesArrayAdapter.add(noDevices);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            // Stops any running discovery so it does not outlive the activity.
            mBtAdapter.cancelDiscovery();
        }
        this.unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        if (D) Log.d(TAG, "doDiscovery()");
        setProgressBarIndeterminateVisibility(true);
        setTitle(is_scanning.isEmpty()?"正在扫描...":is_scanning);
        title_new_devices.setVisibility(View.VISIBLE);
        // A running scan is cancelled before startDiscovery so a fresh scan begins.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener()  {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Discovery is cancelled first, since a scan is no longer needed once a device is
            // picked.
            mBtAdapter.cancelDiscovery();
            String info = ((TextView) v).getText().toString();
	    // Rows shorter than 18 characters, such as the placeholders, are ignored. Otherwise the
	    // last 17 characters are taken, so a row ending in "00:11:22:AA:BB:CC" yields that string.
	    if(info.length()<18)
		return;
            address = info.substring(info.length() - 17);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            System.out.println("asss "+address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each found device is added to the new-device list through native code that reads the
            // intent.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            	addnewItem(mNewDevicesArrayAdapter, intent);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(scan_over.isEmpty()?"选择一个设备":scan_over);
                // When discovery ends without any row, a placeholder row is added so the list is
                // not left blank.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                	String noDevices = no_scan_device.isEmpty()?"没有扫描到设备":no_scan_device;  
                	mNewDevicesArrayAdapter.add(noDevices);
                }
            }
        }
    };
    /**
     * Native code receives the adapter together with a bonded device or a found-device intent, and
     * adds the row itself.
     */
    private native void addpairedItem(ArrayAdapter<String> array, BluetoothDevice device);
    private native void addnewItem(ArrayAdapter<String> array, Intent intent);     
}

/*
 * Runs DeviceListActivity under Robolectric with Bluetooth permissions granted and shadow adapters
 * and devices. One test shows a paired printer, taps it, checks the result intent and that
 * SmartPrint.DSLinkBT() with no argument links to the chosen address. The other starts a scan,
 * sends found and finished broadcasts, and checks that only unpaired devices are listed, or a
 * placeholder when none are found.
 */
package com.fendario.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@Before
	public void grantAndUseDefaultLabels() {
		// Empty strings for every label, after which the activity shows its built-in Chinese texts
		// asserted below; the call goes through the class, so it is repeated before every test.
		DeviceListActivity.setData("", "", "", "", "", "", "");
		// BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions, granted here so the
		// picker's adapter calls are allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
	}

	private static BluetoothDevice printer(String address, String name, int bondState) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		return device;
	}

	private static String item(ListView list, int position) {
		return (String) list.getAdapter().getItem(position);
	}

	private static void tap(ListView list, int position) {
		ListAdapter items = list.getAdapter();
		// performItemClick with the adapter's own view and id fires the same listener a real tap
		// does.
		list.performItemClick(items.getView(position, null, list), position, items.getItemId(position));
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Receivers run on the main looper, so it is idled after each broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingAPairedPrinterReturnsItsAddressForDSLinkBT() {
		shadowOf(adapter).setBondedDevices(Collections.singleton(
				printer(BtPrinter.ADDRESS, "DP-230", BluetoothDevice.BOND_BONDED)));
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView paired = picker.paired_devices;
		assertEquals(1, paired.getCount());
		// Each item reads name, newline, address.
		assertEquals("DP-230\n" + BtPrinter.ADDRESS, item(paired, 0));
		// Running the looper lets layout happen, so a height above zero shows the paired title is
		// visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已配对的设备", picker.title_paired_devices.getText().toString());
		assertTrue(picker.title_paired_devices.getHeight() > 0);

		// The tap finishes the picker with RESULT_OK and the address; DSLinkBT() below then links
		// to that same address.
		tap(paired, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(BtPrinter.ADDRESS,
				shadowOf(picker).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		SmartPrint print = new SmartPrint(picker, new Handler(Looper.getMainLooper()), 1);
		print.DSLinkBT();
		assertEquals(BtPrinter.ADDRESS, print.DSGetBTAddress());
	}

	@Test
	public void scanListsOnlyNewPrintersOrSaysNoneFound() {
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		Button scan = picker.button_scan;
		assertEquals("扫描", scan.getText().toString());
		scan.performClick();
		// Clicking scan starts discovery and changes the title.
		assertTrue(adapter.isDiscovering());
		assertEquals("正在扫描...", picker.getTitle().toString());

		String address = "66:77:88:99:AA:BB";
		// The paired DP-230 is found too but left out of the new list, which holds only DP-581.
		for (BluetoothDevice found : new BluetoothDevice[] { printer(address, "DP-581", BluetoothDevice.BOND_NONE),
				printer(BtPrinter.ADDRESS, "DP-230", BluetoothDevice.BOND_BONDED) }) {
			broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ListView found = picker.new_devices;
		assertEquals(1, found.getCount());
		assertEquals("DP-581\n" + address, item(found, 0));

		DeviceListActivity empty = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ListView none = empty.new_devices;
		assertEquals(1, none.getCount());
		assertEquals("没有扫描到设备", item(none, 0));
		// Tapping the placeholder item does not finish the picker.
		tap(none, 0);
		assertFalse(empty.isFinishing());
	}
}

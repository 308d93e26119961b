/*
 * Drives SmartPrint's Bluetooth path through Robolectric's Bluetooth shadows, with BtPrinter
 * reading what was written to the socket and feeding replies. The tests check link state and
 * address, the exact bytes sent, a reply read back, the order of Handler messages, and that
 * sending fails without a link.
 */
package com.fendario.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what + ":" + msg.arg1);
		}
	};

	@Test
	public void linksPrintsAndReads() throws Exception {
		SmartPrint print = BtPrinter.linked(new SmartPrint(activity, handler, 1));
		BtPrinter printer = new BtPrinter(print);
		assertEquals(1, print.DSIsLinkedBT());
		assertEquals(BluetoothService.STATE_CONNECTED, print.DSGetState());
		assertEquals(BtPrinter.ADDRESS, print.DSGetBTAddress());

		assertTrue(print.DSPrintData("1B40", true));
		// The hex string "1B40" becomes the bytes 1B 40, and the 1C 26 pair arrives ahead of it as
		// a separate write.
		assertArrayEquals(new byte[] { 0x1c, 0x26, 0x1b, 0x40 }, printer.bytes());

		printer.reply(new byte[] { 0x12 });
		assertArrayEquals(new byte[] { 0x12 }, print.DSReadFromPrinter(new byte[] { 0x10, 0x04, 0x01 }));

		// Handler messages are only posted, so the main looper must run before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Entries read as what:arg1: the link posts 2 then 3 (no 0, since the initial close finds
		// the state NONE), the two 2-byte writes, the 3-byte query, then the 1-byte reply.
		assertEquals("[1:2, 1:3, 3:2, 3:2, 3:3, 2:1]", messages.toString());
	}

	@Test
	public void withoutLinkNothingGoes() throws Exception {
		SmartPrint print = new SmartPrint(activity, handler);
		// A malformed address fails before any socket is made.
		assertFalse(print.DSLinkBT("not an address"));
		assertFalse(print.DSPrintData("1B40", true));
		assertEquals(0, print.DSIsLinkedBT());

		BtPrinter.linked(print);
		// After closing, sends fail, the address is null and the state is NONE.
		print.DSColseBT();
		assertFalse(print.DSPrintHex(new byte[] { 0x0a }));
		assertNull(print.DSGetBTAddress());
		assertEquals(BluetoothService.STATE_NONE, print.DSGetState());
	}

	@Test
	public void paperTypeFromTheReplyOrMinusOneWithout() throws Exception {
		SmartPrint print = BtPrinter.linked(new SmartPrint(activity, handler, 1));
		BtPrinter printer = new BtPrinter(print);
		printer.reply(new byte[] { 4 });
		// The fed reply byte 4 gives paper type 1; the second call finds no reply and gets -1 once
		// the read times out.
		assertEquals(1, print.DSGetPaperType());
		assertEquals(-1, print.DSGetPaperType());
	}

	@Test
	public void openAsksToTurnBluetoothOn() {
		// With the adapter off, DSOpenBT must ask the user through an ACTION_REQUEST_ENABLE
		// activity.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		new SmartPrint(activity, handler).DSOpenBT(activity);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
	}
}

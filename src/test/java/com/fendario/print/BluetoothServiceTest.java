package com.fendario.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void linksPrintsAndReads() throws Exception {
		SmartPrint print = BtPrinter.linked(new SmartPrint(activity, new Handler(Looper.getMainLooper()), 1));
		BtPrinter printer = new BtPrinter(print);
		assertEquals(1, print.DSIsLinkedBT());
		assertEquals(BluetoothService.STATE_CONNECTED, print.DSGetState());
		assertEquals(BtPrinter.ADDRESS, print.DSGetBTAddress());

		assertTrue(print.DSPrintData("1B40", true));
		assertArrayEquals(new byte[] { 0x1c, 0x26, 0x1b, 0x40 }, printer.bytes());

		printer.reply(new byte[] { 0x12 });
		assertArrayEquals(new byte[] { 0x12 }, print.DSReadFromPrinter(new byte[] { 0x10, 0x04, 0x01 }));
	}
}

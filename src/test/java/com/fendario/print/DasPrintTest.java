/*
 * Tests SmartPrint's USB path and DasPrint's printer queries on Robolectric's USB manager shadow,
 * with ShadowUsbPrinter recording bulk-out bytes and control requests and giving canned control
 * and bulk-in answers. The first test checks scanning past a non-printer, the permission step, the
 * bytes printed, and printing after close and reopen. The second checks that every call fails
 * without a printer. The third checks status, identity, page counts, calibration flags, the port
 * mark, cache clearing and reboot, along with the control requests each one sends.
 */
package com.fendario.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
public class DasPrintTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ShadowUsbManager usb = shadowOf(activity.getSystemService(UsbManager.class));

	/** A device with one interface per class given; interface i has id i. */
	private static UsbDevice device(String name, int... classes) {
		UsbInterface[] interfaces = new UsbInterface[classes.length];
		for (int i = 0; i < classes.length; i++) {
			interfaces[i] = new UsbInterface(i, 0, null, classes[i], 1, 2);
			// interrupt IN first, then bulk IN, then bulk OUT: the code must pick by type and direction
			interfaces[i].setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x83, 3, 8, 10),
					new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0) });
		}
		UsbConfiguration config = new UsbConfiguration(1, null, 0, 50);
		config.setInterfaces(interfaces);
		return new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[] { config }, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
	}

	/** A composite printer: a HID interface, a storage interface, then the printer interface (id 2). */
	private static UsbDevice printer() {
		// The printer interface is id 2, so requests that name the interface carry 2.
		return device("/dev/bus/usb/001/003", 3, 8, 7);
	}

	private static int[] lastRequest() {
		return ShadowUsbPrinter.requests.get(ShadowUsbPrinter.requests.size() - 1);
	}

	@Before
	public void clearPrinter() {
		// The shadow's recorded requests, output and answers are static, so they are cleared
		// before each test.
		ShadowUsbPrinter.clear();
	}

	@Test
	public void scansOpensPrintsAndCloses() throws Exception {
		UsbDevice printer = printer();
		// A storage device with permission is added first and the printer without it, so
		// DSHasPermission stays false until the printer is re-added with permission.
		usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 8), true);
		usb.addOrUpdateUsbDevice(printer, false);
		SmartPrint print = new SmartPrint(activity, new Handler(Looper.getMainLooper()), 0);
		assertTrue(print.DSScanUsb());
		assertFalse(print.DSHasPermission());
		usb.addOrUpdateUsbDevice(printer, true);
		assertTrue(print.DSHasPermission());
		assertTrue(print.DSOpenUsb());

		assertTrue(print.DSLineFeed());
		assertTrue(print.DSPrintData("打印", false));
		assertTrue(print.DSPrintData("1b40", true));
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(new byte[] { 0x1c, 0x26, 0x0a });
		expected.write("打印".getBytes("GBK"));
		expected.write(new byte[] { 0x1b, 0x40 });
		// Text goes out as GBK bytes, and the 1C 26 pair appears once, ahead of the first data.
		assertArrayEquals(expected.toByteArray(), ShadowUsbPrinter.out.toByteArray());

		print.DSCloseUsb();
		// After DSCloseUsb printing fails, yet DSOpenUsb works again without a new scan.
		assertFalse(print.DSPrintData("1b40", true));
		assertTrue(print.DSOpenUsb());
		assertTrue(print.DSPrintData("1b40", true));
	}

	@Test
	public void withoutPrinterEveryCallFails() {
		usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 8), true);
		SmartPrint print = new SmartPrint(activity, new Handler(Looper.getMainLooper()), 0);
		// With only a storage device, the scan fails and every later call fails too.
		assertFalse(print.DSScanUsb());
		assertFalse(print.DSHasPermission());
		assertFalse(print.DSOpenUsb());
		assertFalse(print.DSPrintData("1b40", true));
	}

	@Test
	public void readsStatusAndDoesUpkeep() {
		usb.addOrUpdateUsbDevice(printer(), true);
		DasPrint das = new DasPrint(activity);
		assertTrue(das.DSScanUsb());
		assertTrue(das.DSOpenUsb());
		// With no canned answers, status is -1 and the thresholds are null.
		assertEquals(-1, das.DSGetStatus()); // the printer does not answer
		assertNull(das.DSGetPaperThreshold());

		// The device ID answer starts with a two-byte length followed by key:value; pairs; the
		// model comes from MDL and the maker from MFG.
		ShadowUsbPrinter.answer(0xa1, 0, "\0\034MFG:Fendario;MDL:DP-230;CMD:ESC;".getBytes());
		ShadowUsbPrinter.answer(0xa1, 1, (byte) 0x18);
		// Eight bytes in two big-endian halves: 00 00 01 02 is 0x0102 = 258 total pages, 00 00 00
		// 05 is 5 current pages.
		ShadowUsbPrinter.answer(0xc0, 8, (byte) 0, (byte) 0, (byte) 1, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 5);
		ShadowUsbPrinter.bulkIn = new byte[] { 0, 0, 0x00, 0x02, 0, 0x68, 0x01, 0x00, 0x01 };
		assertEquals("DP-230", das.DSGetPrinterModel());
		assertEquals("Fendario", das.DSGetMFG());
		// The five values are request type, request, value, index and length of the control
		// transfer; 0xa1 is class-specific, device-to-host, to an interface, and index 0x0200 puts
		// interface 2 in the high byte.
		assertArrayEquals(new int[] { 0xa1, 0, 0, 0x0200, 128 }, lastRequest()); // GET_DEVICE_ID, interface 2
		assertEquals(0x18, das.DSGetStatus());
		// GET_PORT_STATUS names the interface as plain 2 and asks for one byte, which comes back
		// as the status 0x18.
		assertArrayEquals(new int[] { 0xa1, 1, 0, 2, 1 }, lastRequest()); // GET_PORT_STATUS
		assertEquals(258, das.DSGetTotalPageNum());
		assertEquals(5, das.DSGetCurrentPageNum());
		// 0xc0 is a vendor request, device-to-host, to the device.
		assertArrayEquals(new int[] { 0xc0, 8, 0, 0, 128 }, lastRequest());
		assertEquals(1.0, das.DSGetPageLen(), 1e-9);
		assertArrayEquals(new double[] { 1.65, 0.825 }, das.DSGetPaperThreshold(), 1e-9);

		// The second byte of the request-6 answer sets the calibration flags: 0x20 means done,
		// 0xc0 means both in progress and failed, and 0 means PE.
		ShadowUsbPrinter.answer(0xc0, 6, (byte) 0, (byte) 0x20);
		assertTrue(das.DSIsRectified());
		assertFalse(das.DSIsRectifying() || das.DSIsRectifyFail() || das.DSIsRectifyPE());
		ShadowUsbPrinter.answer(0xc0, 6, (byte) 0, (byte) 0xc0);
		assertTrue(das.DSIsRectifying() && das.DSIsRectifyFail());
		assertFalse(das.DSIsRectified());
		ShadowUsbPrinter.answer(0xc0, 6, (byte) 0, (byte) 0);
		assertTrue(das.DSIsRectifyPE());

		// Up to six characters are accepted and sent after 1D 04 17, padded with zeros to six
		// bytes; "ABCDEFG" is refused and writes nothing.
		assertTrue(das.DSSetUsbPortMark("AB12"));
		assertFalse(das.DSSetUsbPortMark("ABCDEFG"));
		assertArrayEquals(new byte[] { 0x1d, 0x04, 0x17, 'A', 'B', '1', '2', 0, 0 }, ShadowUsbPrinter.out.toByteArray());
		assertTrue(das.DSClearCache());
		// 0x40 is a vendor request, host-to-device; request 1 clears the cache and request 5
		// reboots, each sending four bytes.
		assertArrayEquals(new int[] { 0x40, 1, 0, 0, 4 }, lastRequest());
		assertTrue(das.DSReboot());
		assertArrayEquals(new int[] { 0x40, 5, 0, 0, 4 }, lastRequest());
		assertEquals(-1, das.DSGetStatus()); // rebooting closed the link
	}
}

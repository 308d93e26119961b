package com.fendario.print;

import static com.fendario.print.BluetoothService.STATE_CONNECTED;
import static com.fendario.print.BluetoothService.STATE_CONNECTING;
import static com.fendario.print.BluetoothService.STATE_NONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.fendario.print.stub.PrinterStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiAdminTest {

	private static final byte[] QUERY = { 0x10, 0x04, 0x01 };

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> states = new ArrayList<>();
	private final SmartPrint print = new SmartPrint(activity, new Handler(Looper.getMainLooper(), m -> {
		if (m.what == SmartPrint.MESSAGE_STATE_CHANGE) {
			states.add(m.arg1);
		}
		return true;
	}), 2);
	private PrinterStandIn printer;

	@After
	public void freePort() throws Exception {
		if (printer != null) {
			printer.close();
		}
	}

	/** The link states the handler got since the last call. */
	private List<Integer> states() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> got = new ArrayList<>(states);
		states.clear();
		return got;
	}

	@Test
	public void linksPrintsQueriesAndCloses() throws Exception {
		printer = new PrinterStandIn(9100);
		print.DSLinkWifi("127.0.0.1");
		assertTrue(print.DSWifiState());
		// Linking reports CONNECTING, then CONNECTED.
		assertEquals(Arrays.asList(STATE_CONNECTING, STATE_CONNECTED), states());

		// "打印" in GBK, behind the Chinese-mode command
		assertTrue(print.DSPrintData("打印", false));
		assertArrayEquals(new byte[] { 0x1c, 0x26, (byte) 0xb4, (byte) 0xf2, (byte) 0xd3, (byte) 0xa1 },
				printer.received());

		// "就绪" in GBK
		byte[] ready = { (byte) 0xbe, (byte) 0xcd, (byte) 0xd0, (byte) 0xf7 };
		printer.reply(ready);
		// DSReadFromPrinter sends the query and returns the reply bytes. DSReadStat gives the last
		// reply as GBK text, and read_MessageLength gives its byte count.
		assertArrayEquals(ready, print.DSReadFromPrinter(QUERY));
		assertEquals("就绪", print.DSReadStat());
		assertEquals(4, print.read_MessageLength());

		// a silent printer: the query times out, the last reply stays
		assertNull(print.DSReadFromPrinter(QUERY));
		assertEquals("就绪", print.DSReadStat());
		// The count is 6 bytes of print data plus two 3-byte queries: the unanswered query was
		// still sent.
		assertEquals(6 + 2 * QUERY.length, printer.received().length);

		print.DSCloseWifi();
		assertFalse(print.DSWifiState());
		// Closing reports STATE_NONE once.
		assertEquals(Arrays.asList(STATE_NONE), states());
		assertFalse(print.DSPrintData("打印", false));
		assertNull(print.DSReadFromPrinter(QUERY));
		assertEquals(6 + 2 * QUERY.length, printer.received().length);
	}

	@Test
	public void linkWhereNothingListensFailsQuietly() {
		// loopback, but the stand-in listens on 127.0.0.1 only
		print.DSLinkWifi("127.0.0.2");
		assertFalse(print.DSWifiState());
		// The failed attempt still reports CONNECTING before NONE.
		assertEquals(Arrays.asList(STATE_CONNECTING, STATE_NONE), states());
		assertFalse(print.DSPrintData("打印", false));
		assertNull(print.DSReadFromPrinter(QUERY));
		// With no reply ever read, DSReadStat is null and the length is 0.
		assertNull(print.DSReadStat());
		assertEquals(0, print.read_MessageLength());
	}

	@Test
	public void turnsTheRadioOffAndOn() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// DSCloseWF and DSOpenWifi switch the radio through WifiManager, and DSGetWifiState
		// returns its WIFI_STATE constant.
		print.DSCloseWF();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(WifiManager.WIFI_STATE_DISABLED, print.DSGetWifiState());
		print.DSOpenWifi();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(WifiManager.WIFI_STATE_ENABLED, print.DSGetWifiState());
	}
}

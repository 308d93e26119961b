/*
 * Checks ZPL output byte for byte over a Bluetooth link that a BtPrinter records. It covers whole
 * labels from the DSZPL calls, labels built step by step through PrintText, bar code text and
 * white labels drawn as images, and calls that must fail. Images travel as Z64 fields: zlib data
 * in Base64, followed by a CRC-16 of that Base64 text. nextZ64 finds each field and checks its CRC
 * through crc16, and inflate unpacks it so the dot rows can be compared. Distances in inches come
 * out as dots at 203 per inch, truncated.
 */
package com.fendario.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ZPL labels and ZPL step commands over a Bluetooth link. */
@RunWith(RobolectricTestRunner.class)
public class ZplTest {

	/**
	 * Group 1 is the Base64 text; group 2 is the four hex digits of its CRC.
	 */
	private static final Pattern Z64 = Pattern.compile(":Z64:([A-Za-z0-9+/=]+):([0-9A-F]{4})");
	private static final byte[] CHINESE = { 0x1c, 0x26 };
	/** image() as 1-bit rows: dark = 1, MSB first, rows padded to 16 bits. */
	private static final byte[] IMAGE_BITS = { 0x3f, (byte) 0xc0, (byte) 0x80, 0 };

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final SmartPrint print;
	private final BtPrinter printer;

	public ZplTest() throws Exception {
		print = BtPrinter.linked(new SmartPrint(activity, new Handler(Looper.getMainLooper()), 1));
		printer = new BtPrinter(print);
	}

	@Test
	public void labelArrivesAsZplAndIsCopiedToFile() throws Exception {
		// initFile starts the copy to printdata.txt, and closeFile ends it. The copy must then
		// match the sent bytes exactly.
		print.initFile();
		assertTrue(print.DSZPLLabelStart());
		assertTrue(print.DSZPLSetPageLength(1));
		assertTrue(print.DSZPLSetPaperOffset(0.1));
		assertTrue(print.DSZPLSetDirection(2));
		assertTrue(print.DSZPLSetUpsideDown(true));
		assertTrue(print.DSZPLSetBarcodeDefaults(2, 2.5));
		// ^ and ~ are dropped from the field text, so 价^格~ arrives as 价格.
		assertTrue(print.DSZPLPrintText(5, 0.1, 0.2, 2, 1, "价^格~"));
		assertTrue(print.DSZPLPrintCode128(10, 0.1, 0.5, 0.5, 1, 1, true, false, "123"));
		assertTrue(print.DSZPLPrintHLine(0.1, 1, 1, 0.01));
		assertTrue(print.DSZPLPrintVLine(1, 0.1, 1, 0.01));
		assertTrue(print.DSZPLPrintQRCode(15, 1, 1, 'M', "q^r"));
		assertTrue(print.DSZPLPrintImage(0.5, 0.5, image(), 2));
		assertTrue(print.DSZPLLabelEnd());
		print.closeFile();

		byte[] sent = printer.bytes();
		String image = nextZ64(Z64.matcher(new String(sent, "GBK")));
		// image() row 0 has dots 2 to 9 dark, 0011 1111 1100 0000, giving 3F C0. Row 1 has only
		// dot 0, giving 80 00.
		assertArrayEquals(IMAGE_BITS, inflate(image));
		// ^LL203 is 1 inch, ^LS20 is 0.1 inch and ^FO20,40 is 0.1 and 0.2 inch. Text size 2 by 1
		// gives ^A0N,24,12. Bar height 0.5 gives 101, and line thickness 0.01 gives 2.
		// ~DGR:IMG.GRF,4,2 declares 4 bytes in rows of 2.
		String label = "^XA^LL203^LS20^FWI^POI^BY2,2.5,10"
				+ "~SD05^FO20,40^A0N,24,12^FD价格^FS"
				+ "~SD10^FO20,101^A0N,12,12^BCN,101,Y,N^FD123^FS"
				+ "^FO20,203^GB203,0,2^FS^FO203,20^GB0,203,2^FS"
				+ "~SD15^FO203,203^BQN,2,5^FDMA,qr^FS"
				+ "~DGR:IMG.GRF,4,2," + z64(image) + "^FO101,101^XGR:IMG.GRF,1,1^FS^XZ";
		// _print_Send: no Chinese-mode command in front
		assertArrayEquals(label.getBytes("GBK"), sent);
		File copy = new File(Environment.getExternalStorageDirectory(), "printdata.txt");
		assertArrayEquals(sent, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void stepCommandsBuildOneLabel() throws Exception {
		assertTrue(print.SetPageLength(1));
		assertTrue(print.DSSetDirection(1));
		assertTrue(print.PrintText(1, 5, 0.1, 0.2, 2, 1, "价A"));
		assertTrue(print.PrintText(0, 30, 0.1, 0.5, 1, 2, "B"));
		assertTrue(print.Print_HLine(0, 0.1, 0.5, 1, 0.01));
		assertTrue(print.Print_VLine(0, 0.1, 0.5, 1, 0.01));
		assertTrue(print.PrintBelle(0.5, 0.5, 0.5, 2, 1, "C"));
		// The two calls with empty text close the label, after which returnData ends with ^XZ~PH.
		assertTrue(print.PrintText(2, 0, 0, 0, 0, 0, ""));
		assertTrue(print.PrintText(3, 0, 0, 0, 0, 0, ""));

		String texts = "^XA~SD05^FO20,40^A0N,36,12^FD价A^FS~SD30^FO20,101^A0N,12,36^FDB^FS";
		String belleText = "~SD30^FO146,146^A0N,12,12^FDC^FS";
		// returnData collects only the text fields. The settings, the lines and the ^GC circle
		// show up only in the sent label.
		assertEquals(texts + belleText + "^XZ~PH", print.returnData);
		String label = "^LL203^FWR" + texts + "^FO20,101^GB203,0,2^FS^FO20,101^GB0,203,2^FS"
				+ belleText + "^FO101,101^GC101,2^FS^XZ~PH";
		// This path puts the 1C26 bytes in front of the label.
		assertArrayEquals(concat(CHINESE, label.getBytes("GBK")), printer.bytes());
	}

	@Test
	public void dispersionAndWhiteLabelGoThroughPrintSend() throws Exception {
		assertTrue(print.DSPrintCode128Dispersion(1, 10, 0.1, 0.1, 0.5, 20, null, false, "7"));
		assertTrue(print.DSZPLprintWhite(1, 1, 0.5, "白字", 2, 1));
		assertTrue(print.DSZPLPrintImageWhite(0.5, 0.5, image(), 2));

		String sent = new String(printer.bytes(), "GBK");
		Matcher z64 = Z64.matcher(sent);
		// The first Z64 field is the bar code text drawn as a glyph; the second is the white
		// image.
		String glyph = nextZ64(z64);
		byte[] bits = inflate(glyph);
		String image = nextZ64(z64);
		// ImageWhite pads the rows to a multiple of 8 too: 16 x 8 dots
		assertArrayEquals(Arrays.copyOf(IMAGE_BITS, 16), inflate(image));
		// one character of size 20 below the bars: 20 x 25 dots, rows padded to 3 bytes; then the
		// white label: a filled box, the text reversed on it
		assertEquals("\u001c&^XA~SD10^FO20,20^A0N,10,10^BCN,101,N,N^FD7^FS"
				+ "~DGR:IMG.GRF,75,3," + z64(glyph) + "^FO20,125^XGR:IMG.GRF,1,1^FS"
				+ "^FO203,203^GB406,203,203^FS^FO203,253^A0N,111,111^FR^FD白字^FS"
				+ "~DGR:IMG.GRF,16,2," + z64(image) + "^FO101,101^XGR:IMG.GRF,1,1^FS", sent);
		// 20 x 25 dots with rows padded to 24 bits give 25 x 3 = 75 bytes.
		assertEquals(75, bits.length);
		int ink = 0;
		for (byte b : bits) {
			ink += Integer.bitCount(b & 0xff);
		}
		// Of the 500 dot positions, some, but far from all, must be inked.
		assertTrue("glyph carries ink on white: " + ink, ink > 10 && ink < 150);
		// the glyph sits on its baseline (row 20): nothing in the top or bottom row
		assertArrayEquals(new byte[6], new byte[] { bits[0], bits[1], bits[2], bits[72], bits[73], bits[74] });
	}

	@Test
	public void outOfRangeGivesFalseAndSendsNothing() throws Exception {
		print.closeFile(); // no file was opened
		assertFalse(print.DSZPLPrintText(31, 0.1, 0.1, 1, 1, "x"));
		assertFalse(print.DSZPLPrintText(5, -0.1, 0.1, 1, 1, "x"));
		assertFalse(print.DSZPLPrintCode128(31, 0.1, 0.1, 0.5, 1, 1, true, false, "1"));
		assertFalse(print.DSZPLPrintHLine(0.1, -0.1, 1, 0.01));
		assertFalse(print.DSZPLPrintQRCode(5, 0.1, 0.1, 'X', "q"));
		assertFalse(print.DSZPLSetPageLength(0));
		assertFalse(print.PrintText(1, 31, 0.1, 0.1, 1, 1, "x"));
		assertFalse(print.PrintText(4, 5, 0.1, 0.1, 1, 1, "x"));
		assertFalse(print.Print_VLine(1, -0.1, 0.1, 1, 0.01));
		assertFalse(print.DSPrintCode128Dispersion(0, 31, 0.1, 0.1, 0.5, 20, null, false, "7"));
		// Nothing reached returnData or the link.
		assertEquals("", print.returnData);
		assertEquals(0, printer.bytes().length);
	}

	/** 10 x 2, white, black on row 0 pixels 2..9 and row 1 pixel 0. */
	private static Bitmap image() {
		// drawRect treats right and bottom as exclusive, so (2, 0, 10, 1) fills row 0, columns
		// 2–9, and (0, 1, 1, 2) fills row 1, column 0 only.
		Bitmap image = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.WHITE);
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		new Canvas(image).drawRect(2, 0, 10, 1, black);
		new Canvas(image).drawRect(0, 1, 1, 2, black);
		return image;
	}

	/** The Base64 text of the next Z64 field, whose CRC has been checked. */
	private static String nextZ64(Matcher z64) {
		// The whole match must equal the field rebuilt from its Base64 text, so a wrong CRC fails
		// here.
		assertTrue(z64.find());
		assertEquals(z64(z64.group(1)), z64.group());
		return z64.group(1);
	}

	private static String z64(String base64) {
		// %04X gives four upper-case hex digits, the form group 2 of Z64 accepts.
		return ":Z64:" + base64 + ":" + String.format("%04X", crc16(base64));
	}

	private static byte[] inflate(String base64) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(Base64.getDecoder().decode(base64));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		while (!inflater.finished()) {
			int n = inflater.inflate(buffer);
			// An inflater that wants more input before it has finished means the data was cut
			// short. Throwing here stops an endless loop.
			if (n == 0 && inflater.needsInput()) {
				throw new AssertionError("truncated zlib data");
			}
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** CRC-16/XMODEM: poly 0x1021, start 0. */
	private static int crc16(String text) {
		int crc = 0;
		for (char c : text.toCharArray()) {
			// Each character is XORed into the high byte. Eight shift steps then apply 0x1021
			// whenever the top bit falls out, and & 0xffff keeps the result at 16 bits.
			crc ^= c << 8;
			for (int i = 0; i < 8; i++) {
				crc = ((crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1) & 0xffff;
			}
		}
		return crc;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}

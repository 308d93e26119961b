/*
 * Draws a 160 by 64 page with text, a line, a two-tone grey image and a Code 128 barcode, prints
 * it over Bluetooth, and checks every dot of the raster bands received against what was drawn. It
 * then checks the exact bytes DSPrintDrawImage sends for a 30 by 30 bitmap.
 */
package com.fendario.print;

import static com.fendario.print.EscPosTest.hex;
import static java.util.Arrays.copyOfRange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A drawn page through the Bluetooth link. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

	@Test
	public void drawnPageArrivesAsRasterBands() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SmartPrint print = BtPrinter.linked(new SmartPrint(activity, new Handler(Looper.getMainLooper()), 1));
		BtPrinter printer = new BtPrinter(print);
		// Drawing before DSDrawBegin returns false, and DSDrawEnd returns null.
		assertFalse(print.DSDrawText(0, 0, "A")); // nothing begun
		assertNull(print.DSDrawEnd());

		int[] grey = new int[16 * 8]; // left half grey 100: drawn black; right half grey 200: left out
		for (int i = 0; i < grey.length; i++) {
			grey[i] = i % 16 < 8 ? 0xFF646464 : 0xFFC8C8C8;
		}
		Bitmap img = Bitmap.createBitmap(grey, 16, 8, Bitmap.Config.ARGB_8888);
		assertTrue(print.DSDrawBegin(160, 64) && print.DSSetDrawTextStyle(24, true, false)
				&& print.DSDrawText(0, 0, "AB") && print.DSDrawLine(0, 40, 160, 40, 2)
				&& print.DSDrawImage(120, 8, img) && print.DSDrawBarCode(0, 48, 0, 120, 16, "123"));
		assertTrue(print.DSPrintDraw1(print.DSDrawEnd(), 1.0));
		byte[] b = printer.bytes();
		// 64 rows go out in 8-row bands, each an 8-byte header plus 8 rows of 20 bytes (160 dots /
		// 8), so 8 × 168 = 1344 bytes plus 2 more.
		assertEquals(8 * (8 + 8 * 20) + 2, b.length);
		BitMatrix bars = new MultiFormatWriter().encode("123", BarcodeFormat.CODE_128, 120, 16,
				Collections.singletonMap(EncodeHintType.MARGIN, 0));
		int textInk = 0;
		for (int y = 0; y < 64; y++) {
			// Band offset is y / 8 × 168; for y = 39 that is band 4 at 672, and the row sits 8 + 7
			// × 20 bytes further on.
			int band = y / 8 * 168;
			// GS v 0 raster header: 1D 76 30 00, then width 14 00 = 20 bytes and height 08 00 = 8
			// rows, both little-endian.
			assertEquals("1D76300014000800", hex(copyOfRange(b, band, band + 8)));
			for (int x = 0; x < 160; x++) {
				// The high bit is the leftmost dot: x = 5 tests mask 0x80 >> 5 = 0x04.
				boolean ink = (b[band + 8 + y % 8 * 20 + x / 8] & (0x80 >> x % 8)) != 0;
				// Text dots (x < 48 above row 32) are taken as printed; the image's left half
				// lands at x 120 to 127, rows 8 to 15; the 2-dot line covers rows 39 and 40; from
				// row 48 dots match ZXing's margin-free barcode.
				boolean want = y < 32 ? (x < 48 ? ink : x >= 120 && x < 128 && y >= 8 && y < 16)
						: y == 39 || y == 40 || y >= 48 && x < bars.getWidth() && bars.get(x, y - 48);
				assertEquals("dot " + x + "," + y, want, ink);
				textInk += y < 32 && x < 48 && ink ? 1 : 0;
			}
		}
		// Some ink in the text area shows the text was actually drawn.
		assertTrue(textInk > 50);

		// DSPrintDrawImage: ink is alpha; 30 x 30 is two 24-dot bands, the second empty
		Bitmap bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 24; y++) {
			bmp.setPixel(5, y, Color.BLACK);
		}
		bmp.setPixel(7, 0, Color.BLACK);
		assertTrue(print.DSPrintDrawImage(0.5, 0.2, bmp));
		byte[] all = printer.bytes();
		// After a relative move of 5 dots to the first inked column, ESC * mode 0x27 with 3
		// columns sends 3 bytes per column, top dot in the high bit: column 5 is FFFFFF, column 6
		// is 000000, and the single dot at (7,0) is 800000; the empty second band sends only its
		// feed.
		assertEquals("1B4A12" + "1B4A12" + "0D1B241E00" + "1B5C0500" + "1B2A270300" + "FFFFFF" + "000000"
				+ "800000" + "1B4A18" + "1B4A18", hex(copyOfRange(all, b.length, all.length)));
	}
}

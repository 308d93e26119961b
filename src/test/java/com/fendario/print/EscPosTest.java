/*
 * Drives a SmartPrint whose Bluetooth link is taken over by a BtPrinter, then compares the exact
 * bytes that reached the link with hex strings built in the test. link() runs before each test and
 * makes a fresh SmartPrint and BtPrinter, so bytes() starts empty. Within a test it only grows, so
 * later checks slice it from a remembered length. The expected strings show 1C26 sent once in
 * front of the first output in several tests, and distances given in inches turned into dots. They
 * also show that calls which fail leave the byte stream untouched.
 */
package com.fendario.print;

import static java.util.Arrays.copyOfRange;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text, barcodes, pictures, raw files, CPCL and the DP581/DP380 models through the Bluetooth link: the bytes the printer gets. */
@RunWith(RobolectricTestRunner.class)
public class EscPosTest {

	private SmartPrint print;
	private BtPrinter printer;

	@Before
	public void link() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// BtPrinter.linked gives back the SmartPrint with a link in place. The BtPrinter built on
		// it is what bytes() reads from, and it keeps everything sent since.
		print = BtPrinter.linked(new SmartPrint(activity, new Handler(Looper.getMainLooper()), 1));
		printer = new BtPrinter(print);
	}

	/**
	 * Writes two upper-case hex digits per byte. With a byte argument, %02X formats the byte's own
	 * two's-complement value, so -1 gives FF rather than FFFFFFFF.
	 */
	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02X", b));
		}
		return s.toString();
	}

	@Test
	public void formattedTextArrivesAsGbkBehindItsCommands() throws Exception {
		// Every call must return true. && stops at the first false one, so a failing setter also
		// keeps the later calls from sending.
		assertTrue(print.DSReset() && print.DSSetFontMode(true, true, true) && print.DSSetBold(true)
				&& print.DSSetUnderLine(1) && print.DSSetJustification(1) && print.setCharacterSize(1, 2)
				&& print._setCharacterFont(1) && print.DSSetRotation(2) && print.DSSetLineSpace(0.1)
				&& print.DSSetDefaultLineSpacing() && print.DSSetAbsoluteHposition(1.5)
				&& print.DSSetLeftMargin(0.5) && print.DSSetPrintMode(0) && print.DSSetAbsoluteVPos(0.5)
				&& print.DSSetPrintVpos(0.5) && print.DSSetPrintMode(1) && print.DSPrintData("你好A", false)
				&& print.DSCarriageReturn() && print.DSLineFeed() && print.DSFeedPaper(0.5)
				&& print.DSFeedPaperLines(3) && print.DSFormFeed());
		// The fragments follow the order of the calls after the leading 1C26. Distances in inches
		// come out as dots at 203 per inch, truncated, low byte first: line space 0.1 gives 14
		// (20), left margin 0.5 gives 6500 (101) and absolute position 1.5 gives 3001 (304). The
		// text 你好A arrives in GBK as C4E3BAC3 and 41.
		assertEquals("1C26" + "1B40" + "1B21B0" + "1C218C" + "1B4501" + "1B2D01" + "1C2D01" + "1B6101"
				+ "1D2112" + "1B4D01" + "1B5600" + "1B7B01" + "1B3314" + "1B32" + "1B243001" + "1D4C6500"
				+ "1B4C" + "1D246500" + "1D5C6500" + "1B53" + "C4E3BAC341" + "0D" + "0A" + "1B4A65"
				+ "1B6403" + "0C", hex(printer.bytes()));
	}

	@Test
	public void barcodesArriveWithTheirHeads() throws Exception {
		assertTrue(print.DSPrintCode128(2, 0.25, 2, "{B12") && print.DSPrintQRCode(4, "你好")
				&& print.DSPrintPDF417(3, 5, "AB"));
		// The Code128 height 0.25 inch becomes 32 (50 dots), and the length 04 precedes {B12 as
		// plain bytes. QR and PDF417 data go out as UTF-8 (你好 is E4BDA0E5A5BD), not the GBK used
		// for text. Their store length is three more than the data: 0900 for six bytes, 0500 for
		// AB.
		assertEquals("1C26" + "1D4802" + "1D7702" + "1D6832" + "1D6B4904" + "7B423132"
				+ "1D286B0300314304" + "1D286B0900315030" + "E4BDA0E5A5BD" + "1D286B03003151300D0A"
				+ "1D286B0300304103" + "1D286B0300304205" + "1D286B0500305030" + "4142"
				+ "1D286B03003051300D0A", hex(printer.bytes()));
	}

	@Test
	public void picturesAndFilesArriveWhole() throws Exception {
		// 10 x 8: a black diagonal, x=8 grey 144, x=9 grey 128, white elsewhere
		Bitmap bmp = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		String rows1 = "", rows2 = "";
		for (int y = 0; y < 8; y++) {
			bmp.setPixel(y, y, Color.BLACK);
			bmp.setPixel(8, y, 0xFF909090);
			bmp.setPixel(9, y, 0xFF808080);
			rows1 += String.format("%02X", 0x80 >> y) + "C0"; // both greys darker than 175
			rows2 += String.format("%02X", 0x80 >> y) + "40"; // only 128 darker than 140
		}
		File png = new File(Environment.getExternalStorageDirectory(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		bmp = print.DSGetPicture(png.getPath());
		assertTrue(print.DSPrintPicture(bmp, 2));
		// Sets the threshold that DSPrintPicture2 uses below. Per the expected rows, at 140 the
		// 144 grey turns white and the 128 grey stays black.
		print.DSSetThread(140);
		assertTrue(print.DSPrintPicture2(bmp, 2));
		// The first picture command carries 1A00 (26) bytes: ten bytes of parameters, then 16
		// bytes of dots. Each 10-dot row is padded to two bytes (1000, 16 dots), for 0800 (8)
		// rows. The second gives its width 0200 in bytes and its height 0800 in rows.
		assertEquals("1C26" + "1D284C1A0030703001013110000800" + rows1 + "1D284C020030020D0A"
				+ "1D76300002000800" + rows2 + "0D0A", hex(printer.bytes()));

		// Each byte is (byte) (i * 7), which changes from index to index, so a lost, repeated or
		// reordered byte fails the array comparison.
		byte[] data = new byte[16384 + 5];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "raw.bin");
		Files.write(file.toPath(), data);
		// bytes() keeps everything sent in this test, so the new output is read from this offset
		// on.
		int from = printer.bytes().length;
		// The array form sends its two bytes as given. The path form sends the file's whole
		// contents right after them, with nothing in between.
		assertTrue(print.DSPrintHex(new byte[] { 0x1b, 0x40 }) && print.DSPrintHex(file.getPath()));
		byte[] all = printer.bytes();
		assertEquals("1B40", hex(copyOfRange(all, from, from + 2)));
		assertArrayEquals(data, copyOfRange(all, from + 2, all.length));

		from = all.length;
		// DSPrintPdf sends the raw file bytes and also writes them to pdfdata.txt in external
		// storage, which is read back below.
		assertTrue(print.DSPrintPdf(file.getPath()));
		all = printer.bytes();
		assertArrayEquals(data, copyOfRange(all, from, all.length));
		File copy = new File(Environment.getExternalStorageDirectory(), "pdfdata.txt");
		assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
		// the debug copy cannot be written (a folder holds its name): the file prints all the same
		assertTrue(copy.delete() && new File(copy, "x").mkdirs());
		from = all.length;
		// The copy is blocked by a folder of that name, yet the call still returns true and sends
		// the same bytes.
		assertTrue(print.DSPrintPdf(file.getPath()));
		assertArrayEquals(data, copyOfRange(printer.bytes(), from, from + data.length));
	}

	@Test
	public void cpclLabelArrivesWhole() throws Exception {
		assertTrue(print.DSCPCLLabelBegin(400, 1) && print.DSCPCLPrintText(4, 0, 30, 40, 0, "你好")
				&& print.DSCPCLSetCode128AnnotationBegin(7, 0)
				&& print.DSCPCLPrintCode128(1, 1, 50, 30, 100, 0, "12345")
				&& print.DSCPCLSetCode128AnnotationEnd()
				&& print.DSCPCLPrintpdf417(30, 200, 2, 6, 3, 1, 0, "AB")
				&& print.DSCPCLPrintLine(0, 300, 400, 300, 2) && print.DSCPCLLabelEnd());
		assertEquals("\u001c&! 0 200 200 400 1\r\nTEXT 4 0 30 40 你好\r\nBARCODE-TEXT 7 0 5\r\n"
				+ "BARCODE 128 1 1 50 30 100 12345\r\nBARCODE-TEXT OFF\r\n"
				+ "B PDF-417 30 200 XD 2 YD 6 C 3 S 1\r\nAB\r\nENDPDF\r\n"
				+ "LINE 0 300 400 300 2\r\nFORM\r\nPRINT\r\n", new String(printer.bytes(), "GBK"));
	}

	@Test
	public void dp581AndDp380() throws Exception {
		assertTrue(print.DSDP581PrintHex(new byte[] { 0x1b, 0x40 }) && print.DSDP581PrintData("1B40", true)
				&& print.DSDP581PrintData("你", false) && print.DSDP380PrintData("你", false));
		// DSDP581PrintHex sends its bytes as given. DSDP581PrintData sends the hex text 1B40 as
		// two bytes when passed true, and GBK when passed false. Only DSDP380PrintData puts 1C26
		// in front.
		assertEquals("1B40" + "1B40" + "C4E3" + "1C26C4E3", hex(printer.bytes()));

		Bitmap black = Bitmap.createBitmap(24, 8, Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		// "" is the model key the code checks, here built at run time: zoomed to 1725 x 575, the last
		// 3 dots of a row blank, 71 bands
		String model = new String(new char[0]);
		int from = printer.bytes().length;
		assertTrue(print.DSDP581PrintImage(black, model));
		byte[] b = printer.bytes();
		// The image starts with 1C26, then a band header of width D800 (216 bytes, 1728 dots) and
		// height 0800 (8 rows).
		assertEquals("1C26" + "1D763000D8000800", hex(copyOfRange(b, from, from + 10)));
		// Two bytes for 1C26 and eight for the header put the first row at from+10 to from+225, so
		// its last two bytes start at from+224. F8 leaves the last 3 of the 1728 dots blank,
		// matching the 1725-dot width.
		assertEquals("FFF8", hex(copyOfRange(b, from + 224, from + 226)));
		// The total is two leading bytes, then 71 bands of an 8-byte header plus 8 rows of 216
		// bytes, then two trailing bytes. The 575 rows count as 71 bands.
		assertEquals(2 + 71 * (8 + 8 * 216) + 2, b.length - from);
		// DP380: zoomed to 1728 x 576, 72 bands
		from = b.length;
		assertTrue(print.DSDP380PrintImage(black));
		b = printer.bytes();
		assertEquals("1D763000D8000800", hex(copyOfRange(b, from, from + 8)));
		// No 1C26 here, so the first row's last two bytes start at from+222. FFFF means all 1728
		// dots are black.
		assertEquals("FFFF", hex(copyOfRange(b, from + 222, from + 224)));
		// The 576 rows make exactly 72 bands, followed by two trailing bytes.
		assertEquals(72 * (8 + 8 * 216) + 2, b.length - from);
		// a PDF page for the same model: 1725 x 2221, 277 bands
		from = b.length;
		assertTrue(print.DSDP581PrintPDF(black, model));
		// The 2221 rows count as 277 bands of 8.
		assertEquals(277 * (8 + 8 * 216) + 2, printer.bytes().length - from);
	}

	@Test
	public void harmlessMistakesGiveFalseAndSendNothing() throws Exception {
		String missing = new File(Environment.getExternalStorageDirectory(), "none.bin").getPath();
		// Each call breaks one range or input rule. The final check proves that none of them wrote
		// anything before failing.
		assertFalse(print.DSPrintCode128(8, 0.25, 0, "12"));
		assertFalse(print.DSPrintCode128(2, 0.0, 0, "12"));
		assertFalse(print.DSPrintQRCode(0, "x"));
		assertFalse(print.DSPrintPDF417(3, 2, "x"));
		assertFalse(print.DSSetLineSpace(1.3)); // 263 dots > 255
		// Neither file call sends anything for a path that does not exist.
		assertFalse(print.DSPrintHex(missing) || print.DSPrintPdf(missing));
		assertNull(print.DSGetPicture(missing));
		assertFalse(print.DSDP581PrintImage(null, ""));
		assertEquals(0, printer.bytes().length);
	}
}

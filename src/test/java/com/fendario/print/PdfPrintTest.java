/*
 * Builds a two-page PDF with PDFBox in a temp file, opens it through PdfPrint, and checks page
 * sizes, rotation and where black rectangles land. It then decodes, dot by dot, the band output
 * that pdf2print sends over a linked SmartPrint. makePdf and addPage draw the rectangles A, B and
 * L. assertShape and dark probe bitmaps at fractions of their width and height, so the same checks
 * fit any scale. PdfPrint.isOpen is static and follows the last PdfPrint made.
 */
package com.fendario.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfPrintTest {

	// Black rectangles {left, top, width, height} in points, from the top left of the page.
	// Page 0 is portrait 149 x 211 (one dot per point at setPaperSize(30)), page 1 landscape 211 x 149.
	private static final int[] A = { 40, 30, 30, 30 }, B = { 120, 150, 20, 20 }, L = { 10, 10, 40, 30 };

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void printsPdfPages() throws Exception {
		PdfPrint pdf = new PdfPrint(makePdf());
		assertTrue(PdfPrint.isOpen);
		assertEquals(2, pdf.getTotalNum());
		Bitmap page = pdf.getPage(0);
		// Both pages come back at 1480 x 2093, the portrait page's size.
		assertSize(1480, 2093, page);
		assertShape(page, 149, 211, A, false);
		// The landscape page comes back portrait, turned -90 degrees (not +90).
		page = pdf.getPage(1);
		assertSize(1480, 2093, page);
		assertShape(page, 211, 149, L, true);
		// The spot where a +90 degree turn would put L's centre must stay light.
		assertFalse(dark(page, 1 - 25 / 149.0, 30 / 211.0));
		// One factor scales both sides; two factors scale width and height apart, truncated. For
		// example, 2093 x 0.5 = 1046.5 gives 1046 and 2093 x 0.25 = 523.25 gives 523.
		assertSize(740, 1046, pdf.pdfZoom(0.5));
		assertSize(740, 523, pdf.pdfZoom(0.5, 0.25));
		// After setPaperSize(30), getBitmap shows page 1 (rectangle L) turned, at 149 x 211 dots.
		pdf.setPaperSize(30);
		assertSize(149, 211, pdf.getBitmap());
		assertShape(pdf.getBitmap(), 211, 149, L, true);

		SmartPrint print = BtPrinter.linked(new SmartPrint(activity, new Handler(Looper.getMainLooper()), 1));
		BtPrinter printer = new BtPrinter(print);
		assertTrue(pdf.pdf2print(print, pdf.getPage(0), 2, 0.5f));
		byte[] out = printer.bytes();
		// Output opens with 1C26 and then five 1B 4A 12 groups before the first band.
		byte[] head = { 0x1c, 0x26, 0x1b, 0x4a, 0x12, 0x1b, 0x4a, 0x12, 0x1b, 0x4a, 0x12, 0x1b, 0x4a, 0x12, 0x1b, 0x4a, 0x12 };
		assertArrayEquals(head, Arrays.copyOf(out, head.length));
		// Decode the bands: 211 rows give 8 bands of 24, each row cut into ranges of 37, 37, 37, 38 columns.
		boolean[][] ink = new boolean[192][149];
		StringBuilder kinds = new StringBuilder();
		int at = head.length;
		// Each band is CR, then 1B 24 0C 00. Next comes either 1B 4A at once (an empty band, shown
		// as -) or four parts. Each part is a skip (1B 5C, s) or 24-dot image data (1B 2A 27, *),
		// with a two-byte column count, low byte first. The band closes with 1B 4A 18.
		for (int band = 0; band < 8; band++) {
			at = expect(out, at, 0x0d, 0x1b, 0x24, 12, 0);
			kinds.append(out[at + 1] == 0x4a ? " -" : " ");
			for (int part = 0, x = 0; out[at + 1] != 0x4a; part++) {
				boolean skip = out[at + 1] == 0x5c;
				kinds.append(skip ? 's' : '*');
				at = skip ? expect(out, at, 0x1b, 0x5c) : expect(out, at, 0x1b, 0x2a, 0x27);
				int cols = (out[at] & 0xff) | (out[at + 1] & 0xff) << 8;
				assertEquals(part < 3 ? 37 : 38, cols);
				at += 2;
				for (int c = 0; !skip && c < cols * 24; c++) {
					// Image data is three bytes per column, MSB first: bit c is row c % 24 of the
					// band and column x + c / 24.
					ink[band * 24 + c % 24][x + c / 24] = (out[at + c / 8] >> (7 - c % 8) & 1) == 1;
				}
				at += skip ? 0 : cols * 3;
				x += cols;
			}
			at = expect(out, at, 0x1b, 0x4a, 0x18);
		}
		// A covers x 40–69 and y 30–59, so it falls in the second 37-column range and in bands 1
		// and 2 (rows 24–71), giving s*ss. B covers x 120–139 and y 150–169, so it falls in the
		// last range of bands 6 and 7, giving sss*. Bands 0, 3, 4 and 5 carry no ink.
		assertEquals(" - s*ss s*ss - - - sss* sss*", kinds.toString());
		// A single CR after the last band ends the output, with nothing after it.
		assertEquals(at + 1, expect(out, at, 0x0d));
		assertEquals(out.length, at + 1);
		for (int y = 0; y < 192; y++) {
			for (int x = 0; x < 149; x++) {
				// Each dot of the 192 decoded rows must be black exactly when it lies inside A or
				// B.
				assertEquals("dot " + x + "," + y, inside(A, x, y) || inside(B, x, y), ink[y][x]);
			}
		}
	}

	@Test
	public void rotationFlagOverridesPageShape() throws Exception {
		PdfPrint pdf = new PdfPrint(makePdf());
		// With true, even the portrait page 0 comes back turned.
		pdf.setPaperSize(30, true);
		assertShape(pdf.getBitmap(), 149, 211, A, true);
		// A flag passed straight to getPage or pdfZoom wins over the one set by setPaperSize.
		assertShape(pdf.getPage(1, false), 211, 149, L, false);
		assertShape(pdf.pdfZoom(1, false), 211, 149, L, false);
		assertShape(pdf.pdfZoom(1, 1, false), 211, 149, L, false);
		// With false, the landscape page 1 comes back unturned.
		pdf.setPaperSize(30, false);
		assertShape(pdf.getBitmap(), 211, 149, L, false);
		assertShape(pdf.getPage(0, true), 149, 211, A, true);
		assertShape(pdf.pdfZoom(1, true), 149, 211, A, true);
		assertShape(pdf.pdfZoom(1, 1, true), 149, 211, A, true);
	}

	@Test
	public void missingFileIsNotOpen() throws Exception {
		new PdfPrint(makePdf());
		assertTrue(PdfPrint.isOpen);
		PdfPrint missing = new PdfPrint(new File(activity.getCacheDir(), "none.pdf").getPath());
		// isOpen is static, so it reports only the latest PdfPrint: true after the line before,
		// false now.
		assertFalse(PdfPrint.isOpen);
		assertEquals(0, missing.getTotalNum());
		PdfPrint pdf = new PdfPrint(makePdf());
		// After recycle the page count drops to 0.
		pdf.recycle();
		assertEquals(0, pdf.getTotalNum());
	}

	private static String makePdf() throws Exception {
		File file = File.createTempFile("pdfprint", ".pdf");
		file.deleteOnExit();
		try (PDDocument doc = new PDDocument()) {
			addPage(doc, 149, 211, A, B);
			addPage(doc, 211, 149, L);
			doc.save(file);
		}
		return file.getPath();
	}

	/**
	 * PDF coordinates start at the bottom left, so a rectangle whose top is r[1] below the top of
	 * an h-high page starts at h - r[1] - r[3]. One fill paints all rectangles of the page.
	 */
	private static void addPage(PDDocument doc, int w, int h, int[]... rects) throws Exception {
		PDPage page = new PDPage(new PDRectangle(w, h));
		doc.addPage(page);
		try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
			for (int[] r : rects) {
				cs.addRect(r[0], h - r[1] - r[3], r[2], r[3]);
			}
			cs.fill();
		}
	}

	private static boolean inside(int[] r, int x, int y) {
		return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
	}

	/**
	 * Asserts that out holds the given bytes from at onward, naming the failing offset, and
	 * returns the index just past them.
	 */
	private static int expect(byte[] out, int at, int... bytes) {
		for (int b : bytes) {
			assertEquals("byte " + at, (byte) b, out[at++]);
		}
		return at;
	}

	private static void assertSize(int w, int h, Bitmap b) {
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	/** Rectangle r of a w x h page is dark at its centre, turned -90 degrees or not, and light at the other place. */
	private static void assertShape(Bitmap b, int w, int h, int[] r, boolean turned) {
		// The centre of r as fractions of the page. A -90 degree turn moves (fx, fy) to (fy, 1 -
		// fx). The light check looks where the other orientation would have put that centre.
		double fx = (r[0] + r[2] / 2.0) / w, fy = (r[1] + r[3] / 2.0) / h;
		assertTrue(dark(b, turned ? fy : fx, turned ? 1 - fx : fy));
		assertFalse(dark(b, turned ? fx : fy, turned ? fy : 1 - fx));
	}

	private static boolean dark(Bitmap b, double fx, double fy) {
		// Dark means a red value below 128 at the pixel found by scaling the fractions and
		// truncating.
		return Color.red(b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()))) < 128;
	}
}

/*
 * Example: what an app does with this SDK. An Activity links to a printer over WiFi (port 9100),
 * prints a short receipt (formatted Chinese and English text, a QR code, a picture) and one ZPL
 * label, then closes the link. The printer is the loopback stand-in stubs/.../PrinterStandIn;
 * what it received is written to target/example-output.bin and summed up on stdout.
 * Not part of the test suite: run it with  mvn -q -Pexample test
 * (Robolectric is the Android host here, so the entry point is one JUnit method.)
 */
package com.fendario.print.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.fendario.print.SmartPrint;
import com.fendario.print.stub.PrinterStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try (PrinterStandIn printer = standIn()) {
			// The tests construct SmartPrint with 1 for a Bluetooth link and 0 for USB; this WiFi
			// run passes 2.
			SmartPrint print = new SmartPrint(activity, new Handler(Looper.getMainLooper()), 2);
			print.DSLinkWifi("127.0.0.1");
			// DSLinkWifi reports no result, so success is checked separately here.
			if (!print.DSWifiState()) {
				throw new IllegalStateException("no link to the printer");
			}
			// the receipt (ESC/POS)
			boolean ok = print.DSSetJustification(1);
			// &= rather than &&: every call still runs after one fails, and ok only records
			// whether all of them returned true.
			ok &= print.DSSetBold(true);
			ok &= print.DSPrintData("小店 Corner Shop\n", false);
			ok &= print.DSSetBold(false);
			ok &= print.DSSetJustification(0);
			ok &= print.DSPrintData("苹果 Apples   2 x 3.50    7.00\n", false);
			ok &= print.DSPrintData("牛奶 Milk     1 x 4.20    4.20\n", false);
			ok &= print.DSPrintData("合计 Total               11.20\n", false);
			ok &= print.DSSetJustification(1);
			ok &= print.DSPrintQRCode(6, "https://shop.example/r/0042");
			ok &= print.DSPrintPicture(picture(), 2);
			ok &= print.DSPrintData("谢谢 Thank you\n\n\n", false);
			// one label (ZPL)
			ok &= print.DSZPLLabelStart();
			ok &= print.DSZPLPrintText(15, 0.2, 0.2, 2, 2, "Parcel 0042");
			ok &= print.DSZPLPrintCode128(15, 0.2, 0.5, 0.5, 1, 1, true, false, "SHOP0042");
			ok &= print.DSZPLLabelEnd();
			print.DSCloseWifi();
			System.out.println("all calls returned true: " + ok);
			report(printer.received());
		}
	}

	/** The printer stand-in on port 9100; another run may hold the port for a while. */
	private static PrinterStandIn standIn() throws Exception {
		// Up to 30 attempts one second apart, about 29 s of waiting in all; the 30th failure
		// rethrows its IOException.
		for (int tries = 1; ; tries++) {
			try {
				return new PrinterStandIn(9100);
			} catch (IOException e) {
				if (tries == 30) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** A small picture: a framed box with a dot in it. */
	private static Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(2, 2, 94, 46, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(48, 24, 12, paint);
		return bitmap;
	}

	/** Writes the bytes to a file and prints their count and the text lines that can be read. */
	private static void report(byte[] bytes) throws IOException {
		File file = new File("target/example-output.bin");
		Files.write(file.toPath(), bytes);
		// ISO-8859-1 maps each byte to one char, so the index is the byte offset where the ZPL
		// label starts; the bytes before it are the receipt.
		int label = new String(bytes, "ISO-8859-1").indexOf("^XA");
		System.out.println("printer received " + bytes.length + " bytes (receipt " + label
				+ ", label " + (bytes.length - label) + "), written to " + file);
		// GBK turns the Chinese text back into characters; splitting on control characters and
		// U+FFFD (bytes that do not decode) cuts the command bytes out between text runs.
		for (String line : new String(bytes, Charset.forName("GBK")).split("[\\p{Cntrl}\uFFFD]+")) {
			// Runs under 4 characters are dropped, so short printable pieces of command bytes do
			// not show as lines.
			if (line.trim().length() >= 4) {
				System.out.println("  | " + line.trim());
			}
		}
	}
}

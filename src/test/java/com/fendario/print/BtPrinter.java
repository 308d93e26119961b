package com.fendario.print;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Field;

/** Test helper: the Bluetooth printer behind a linked SmartPrint, read through Robolectric's socket shadow. */
final class BtPrinter {

	static final String ADDRESS = "00:11:22:33:44:55";

	final BluetoothSocket socket;
	private final PipedInputStream sink;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final Thread drain;

	/** The printer that the SmartPrint's Bluetooth link is connected to. */
	BtPrinter(SmartPrint print) throws Exception {
		// Reaches SmartPrint's private field bt and its mSocket by reflection; renaming either
		// breaks this helper.
		socket = (BluetoothSocket) field(field(print, "bt"), "mSocket");
		sink = shadowOf(socket).getOutputStreamSink();
		// A pipe's writer blocks once its buffer is full, so this thread keeps copying the sink
		// into received.
		drain = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try {
				// The loop stops at end of stream; an IOException means the link was closed.
				for (int n; (n = sink.read(buffer)) > 0; ) {
					synchronized (received) {
						received.write(buffer, 0, n);
					}
				}
			} catch (IOException e) {
				// link closed
			}
		});
		// Daemon, so a thread still blocked on the pipe does not keep the JVM alive.
		drain.setDaemon(true);
		drain.start();
	}

	static SmartPrint linked(SmartPrint print) throws Exception {
		if (!print.DSLinkBT(ADDRESS)) {
			throw new AssertionError("link failed");
		}
		return print;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Everything the code has written so far. */
	byte[] bytes() throws Exception {
		// PipedInputStream.read waits in timed steps, so an empty sink with the drain thread in
		// TIMED_WAITING means every written byte has been copied.
		while (sink.available() > 0 || drain.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(5);
		}
		synchronized (received) {
			return received.toByteArray();
		}
	}

	/** Feeds a reply from the printer. */
	void reply(byte[] data) throws IOException {
		shadowOf(socket).getInputStreamFeeder().write(data);
	}
}

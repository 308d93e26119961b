/*
 * Stand-in for a network printer (a device, not this SDK's code): it listens on a loopback TCP
 * port, keeps every byte it receives and sends back the replies it is given.
 */
package com.fendario.print.stub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PrinterStandIn implements Closeable {

	private final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private Socket client;

	/** Listens on 127.0.0.1 at the given port (the raw printing port is 9100). */
	public PrinterStandIn(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(this::acceptLoop, "printer-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket socket = server.accept();
				synchronized (this) {
					client = socket;
				}
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					synchronized (received) {
						received.write(buffer, 0, n);
					}
				}
				socket.close();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Sends a reply to the linked client, as the printer answers a query. */
	public synchronized void reply(byte[] data) throws IOException {
		client.getOutputStream().write(data);
		client.getOutputStream().flush();
	}

	/** Everything received so far, once nothing new has come for 200 ms. */
	public byte[] received() throws InterruptedException {
		int last = -1;
		while (true) {
			int size;
			synchronized (received) {
				size = received.size();
			}
			if (size == last) {
				synchronized (received) {
					return received.toByteArray();
				}
			}
			last = size;
			Thread.sleep(200);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		synchronized (this) {
			if (client != null) {
				client.close();
			}
		}
	}
}

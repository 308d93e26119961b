package com.fendario.print;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Test stand-in for the USB printer behind a connection: keeps the bulk OUT bytes and the control
 * requests it sees, and answers bulk IN and control IN transfers with the test's data. Registered
 * for all tests in robolectric.properties.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbPrinter extends ShadowUsbDeviceConnection {

	/** Bulk OUT bytes received. */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/** Control requests seen: {requestType, request, value, index, length}. */
	static final List<int[]> requests = new ArrayList<>();
	/** Answers to control IN requests, keyed by requestType << 8 | request. */
	static final Map<Integer, byte[]> answers = new HashMap<>();
	/** Answer to a bulk IN read (null: the read fails). */
	static byte[] bulkIn;

	/**
	 * The fields are static and outlive a test, so each test must call this first.
	 */
	static void clear() {
		out.reset();
		requests.clear();
		answers.clear();
		bulkIn = null;
	}

	static void answer(int requestType, int request, byte... data) {
		// requestType fits in 8 bits, so requestType 0xC0 with request 1 gives key 0xC001.
		answers.put(requestType << 8 | request, data);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
			return fill(bulkIn, buffer, length);
		}
		out.write(buffer, 0, length);
		return length;
	}

	@Implementation
	@Override
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
			int length, int timeout) {
		requests.add(new int[] { requestType, request, value, index, length });
		// An OUT control request is counted as fully done and its buffer is not kept.
		if ((requestType & UsbConstants.USB_DIR_IN) == 0) {
			return length;
		}
		return fill(answers.get(requestType << 8 | request), buffer, length);
	}

	private static int fill(byte[] data, byte[] buffer, int length) {
		if (data == null) {
			// -1 stands for a failed transfer, as a negative count does on UsbDeviceConnection.
			return -1;
		}
		int n = Math.min(data.length, length);
		System.arraycopy(data, 0, buffer, 0, n);
		return n;
	}
}

/*
 * Holds one TCP link to a network printer on port 9100 and runs every socket operation on a single
 * background thread. onNetThread submits a job, blocks the caller until it finishes, and returns
 * the given failure value on any exception. WIFILink closes the old link, posts CONNECTING,
 * connects with a 3 s timeout, then posts CONNECTED or NONE, using BluetoothService's state
 * values. WFSend writes and flushes; readWifi sends a query and keeps the last reply received in
 * mLastRead for ReadStat and readMessageLength. WFOpen, WFClose and WFStat act on the WiFi radio
 * through WifiManager.
 */
package com.fendario.print;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <b>功能：</b>WIFI连接类<br>
 * <b>用途：</b>通过TCP 9100端口连接网络打印机，收发数据<br>
 * <b>备注：</b>网络操作在后台线程中进行；连接状态以 SmartPrint.MESSAGE_STATE_CHANGE 发给应用的 Handler<br>
 */
public class WifiAdmin {

	// 打印机的原始打印端口
	private static final int PRINT_PORT = 9100;
	// 连接与读取的最长等待时间(ms)
	private static final int TIMEOUT = 3000;

	private final WifiManager mWifiManager;
	private final Handler mHandler;
	// 网络操作不能在主线程中进行
	private final ExecutorService mNetThread = Executors.newSingleThreadExecutor();
	private Socket mSocket;
	private byte[] mLastRead;

	public WifiAdmin(Context context, Handler handler) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mHandler = handler;
	}

	/**
	 * get() blocks the caller until the job ends; a failure inside the job, such as a refused
	 * connect, or an interrupt, yields failed instead of an exception.
	 */
	private <T> T onNetThread(Callable<T> job, T failed) {
		try {
			return mNetThread.submit(job).get();
		} catch (Exception e) {
			e.printStackTrace();
			return failed;
		}
	}

	private void sendState(int state) {
		if (mHandler != null) {
			// State messages carry no obj, and arg2 is -1.
			mHandler.obtainMessage(SmartPrint.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}

	/**
	 * 打开wifi
	 */
	public void WFOpen() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 关闭wifi
	 */
	public void WFClose() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * @return wifi状态 WifiManager.WIFI_STATE_*
	 */
	public int WFStat() {
		return mWifiManager.getWifiState();
	}

	/**
	 * 连接打印机
	 * @param ip 打印机ip地址
	 */
	public synchronized void WIFILink(final String ip) {
		// WIFIClose posts NONE only when a socket existed.
		WIFIClose();
		sendState(BluetoothService.STATE_CONNECTING);
		mSocket = onNetThread(new Callable<Socket>() {
			public Socket call() throws IOException {
				Socket socket = new Socket();
				try {
					// The 3000 ms applies to the connect; setSoTimeout makes the read in readWifi
					// throw SocketTimeoutException after the same time.
					socket.connect(new InetSocketAddress(ip, PRINT_PORT), TIMEOUT);
					socket.setSoTimeout(TIMEOUT);
				} catch (IOException e) {
					// Closing here keeps a failed socket from staying open; the rethrown exception
					// makes onNetThread return null, so NONE is posted.
					socket.close();
					throw e;
				}
				return socket;
			}
		}, null);
		sendState(mSocket != null ? BluetoothService.STATE_CONNECTED : BluetoothService.STATE_NONE);
	}

	/**
	 * @return 已连接返回true
	 */
	public synchronized boolean WIFIState() {
		return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
	}

	/**
	 * 断开打印机连接
	 */
	public synchronized void WIFIClose() {
		if (mSocket == null) {
			return;
		}
		// The field is cleared before the close job runs, so WIFIState reports false even if the
		// close fails.
		final Socket socket = mSocket;
		mSocket = null;
		onNetThread(new Callable<Boolean>() {
			public Boolean call() throws IOException {
				socket.close();
				return true;
			}
		}, false);
		sendState(BluetoothService.STATE_NONE);
	}

	/**
	 * 发送数据
	 * @param out
	 * @return 未连接或发送失败返回false
	 */
	public synchronized boolean WFSend(final byte[] out) {
		if (!WIFIState() || out == null) {
			return false;
		}
		// The anonymous class needs a final local, so the current socket is captured here.
		final Socket socket = mSocket;
		return onNetThread(new Callable<Boolean>() {
			public Boolean call() throws IOException {
				OutputStream os = socket.getOutputStream();
				os.write(out);
				os.flush();
				return true;
			}
		}, false);
	}

	/**
	 * 发送查询指令并读取打印机回复
	 * @param send 查询指令
	 * @return 回复数据，超时无回复返回null
	 */
	public synchronized byte[] readWifi(byte[] send) {
		// If the send fails or there is no link, no read is tried and null comes back.
		if (!WFSend(send)) {
			return null;
		}
		final Socket socket = mSocket;
		byte[] reply = onNetThread(new Callable<byte[]>() {
			public byte[] call() throws IOException {
				InputStream is = socket.getInputStream();
				byte[] buffer = new byte[1024];
				int bytes;
				try {
					// One read call: the reply is whatever the first segment holds, up to 1024
					// bytes.
					bytes = is.read(buffer);
				} catch (SocketTimeoutException e) {
					return null;
				}
				// A read of -1 means the printer closed the stream, which is reported as no reply.
				if (bytes <= 0) {
					return null;
				}
				byte[] data = new byte[bytes];
				System.arraycopy(buffer, 0, data, 0, bytes);
				return data;
			}
		}, null);
		// A failed read keeps the earlier mLastRead, so ReadStat may return an older reply.
		if (reply != null) {
			mLastRead = reply;
		}
		return reply;
	}

	/**
	 * @return 打印机最近一次回复的文本
	 */
	public String ReadStat() {
		if (mLastRead == null) {
			return null;
		}
		try {
			return new String(mLastRead, "GBK");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * @return 打印机最近一次回复的长度
	 */
	public int readMessageLength() {
		return mLastRead == null ? 0 : mLastRead.length;
	}
}

/*
 * Keeps one serial-port (RFCOMM) link to a Bluetooth printer and moves bytes over it. BT_Link
 * first closes any earlier link, posts CONNECTING, opens the socket and both streams, and only
 * then posts CONNECTED; every failure goes through BT_Close, which clears the socket, streams and
 * address. Each change of state reaches the app's Handler as MESSAGE_STATE_CHANGE with the state
 * in arg1, each send as MESSAGE_WRITE and each reply as MESSAGE_READ. The methods that touch the
 * socket fields are synchronized, so a send cannot run while another thread closes the link.
 * _BTRead is a send, a flush, then polling for the reply.
 */
package com.fendario.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * <b>功能：</b>蓝牙连接类<br>
 * <b>用途：</b>通过串口服务(SPP)连接蓝牙打印机，收发数据<br>
 * <b>备注：</b>连接状态以 SmartPrint.MESSAGE_STATE_CHANGE 发给应用的 Handler<br>
 */
public class BluetoothService {

	// 串口服务 UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// 读取打印机回复的最长等待时间(ms)
	private static final int READ_TIMEOUT = 2000;

	/**
	 * These values travel in arg1 of MESSAGE_STATE_CHANGE, and WifiAdmin reports its own link with
	 * the same three values.
	 */
	public static final int STATE_NONE = 0;       // 未连接
	public static final int STATE_CONNECTING = 2; // 正在连接
	public static final int STATE_CONNECTED = 3;  // 已连接

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private BluetoothSocket mSocket;
	private InputStream mInStream;
	private OutputStream mOutStream;
	private String mAddress;
	private int mState;

	public BluetoothService(Context context, Handler handler) {
		// getDefaultAdapter returns null on a device without Bluetooth, so BT_Open and BT_Link
		// check mAdapter before using it.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	// 把消息发给应用的 Handler
	private void sendMessage(int what, int arg1, Object obj) {
		if (mHandler != null) {
			// arg2 is always -1; obj carries the bytes for write and read messages and is null for
			// state changes.
			mHandler.obtainMessage(what, arg1, -1, obj).sendToTarget();
		}
	}

	/**
	 * Every change of mState goes through here, so the Handler sees each step in order: a first
	 * link posts 2 then 3, and a close after a link posts 0.
	 */
	private synchronized void setState(int state) {
		mState = state;
		sendMessage(SmartPrint.MESSAGE_STATE_CHANGE, state, null);
	}

	/**
	 * 得到当前的连接状态
	 * @return STATE_NONE, STATE_CONNECTING 或 STATE_CONNECTED
	 */
	public synchronized int getState() {
		return mState;
	}

	/**
	 * 打开蓝牙：未打开时请求用户打开
	 * @param context
	 */
	public void BT_Open(Context context) {
		if (mAdapter != null && !mAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				enableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(enableIntent);
		}
	}

	/**
	 * 连接指定地址的蓝牙打印机
	 * @param address 设备的macAddress
	 * @return 连接成功返回true
	 */
	public synchronized boolean BT_Link(String address) {
		// Closing first means a failed relink leaves the service unlinked, not still on the old
		// device; if a link was up, NONE is posted before CONNECTING.
		BT_Close();
		// checkBluetoothAddress wants the upper-case "00:11:22:33:44:55" form; a bad address
		// returns false before any state message is posted.
		if (mAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		setState(STATE_CONNECTING);
		// A discovery running at the same time slows the RFCOMM connect, so it is stopped first.
		mAdapter.cancelDiscovery();
		try {
			BluetoothDevice device = mAdapter.getRemoteDevice(address);
			mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			mSocket.connect();
			mInStream = mSocket.getInputStream();
			mOutStream = mSocket.getOutputStream();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			BT_Close();
			return false;
		}
		// The address is stored only once both streams exist, so BT_getAd is non-null only while
		// the state is CONNECTED.
		mAddress = address;
		setState(STATE_CONNECTED);
		return true;
	}

	/**
	 * 连接在 DeviceListActivity 中选中的设备
	 */
	public boolean BT_Link() {
		// Uses the static address set when an item is tapped in the picker; if nothing was picked
		// it is null and the link returns false.
		return BT_Link(DeviceListActivity.address);
	}

	/**
	 * 断开连接
	 */
	public synchronized void BT_Close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The fields are cleared even when close threw, so later sends fail at once with false.
		mSocket = null;
		mInStream = null;
		mOutStream = null;
		mAddress = null;
		// This guard stops a NONE message when nothing was linked, as in the close at the start of
		// every BT_Link.
		if (mState != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	/**
	 * @return 1:已连接 0:未连接
	 */
	public int BT_isLinked() {
		return getState() == STATE_CONNECTED ? 1 : 0;
	}

	/**
	 * @return 已连接设备的地址，未连接返回null
	 */
	public synchronized String BT_getAd() {
		return mAddress;
	}

	/**
	 * 发送数据
	 * @param out
	 * @return 未连接或发送失败返回false
	 */
	public synchronized boolean BT_Send(byte[] out) {
		// An unlinked service or a null array returns false without posting any message.
		if (mOutStream == null || out == null) {
			return false;
		}
		try {
			mOutStream.write(out);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write drops the link, so later sends and BT_isLinked report it unlinked.
			BT_Close();
			return false;
		}
		// Posted only after the write returned; arg1 is the length and obj is the same array the
		// caller passed.
		sendMessage(SmartPrint.MESSAGE_WRITE, out.length, out);
		return true;
	}

	/**
	 * 发送完成：把缓冲中的数据送出
	 */
	public synchronized void BTdone() {
		if (mOutStream != null) {
			try {
				mOutStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送查询指令并读取打印机回复
	 * @param send 查询指令
	 * @return 回复数据，未连接或超时无回复返回null
	 */
	public synchronized byte[] _BTRead(byte[] send) {
		// BT_Send already returns false when unlinked, so mInStream is non-null past this point.
		if (!BT_Send(send)) {
			return null;
		}
		BTdone();
		try {
			// 每10ms查看一次，最多等待 READ_TIMEOUT
			for (int waited = 0; mInStream.available() == 0; waited += 10) {
				if (waited >= READ_TIMEOUT) {
					return null;
				}
				Thread.sleep(10);
			}
			byte[] buffer = new byte[1024];
			// Reads only the bytes already available, at most 1024, so the read does not block
			// waiting for more.
			int bytes = mInStream.read(buffer, 0, Math.min(buffer.length, mInStream.available()));
			byte[] reply = new byte[bytes];
			System.arraycopy(buffer, 0, reply, 0, bytes);
			sendMessage(SmartPrint.MESSAGE_READ, bytes, reply);
			return reply;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}
}

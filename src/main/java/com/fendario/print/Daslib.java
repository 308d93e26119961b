package com.fendario.print;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class Daslib {
	private UsbManager usbManager;  
	private PendingIntent pendingIntent;  
	private Activity activity;
	public Daslib(Activity activity){
		this.activity = activity;
		usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);  
		pendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent("com.android.example.USB_PERMISSION"), 0); 
	}
	/**取得Usb列表*
	 * @return
	 */
	public HashMap<String,UsbDevice> getMap(){
		return usbManager.getDeviceList();
	}
	/**取得Usb Device venderId*
	 * @param mydevice
	 * @return
	 */
	public int getVenderId(UsbDevice mydevice){
		return mydevice.getVendorId();
	}
	/**取得Usb Device deviceId*
	 * @param mydevice
	 * @return
	 */
	public int getDeviceId(UsbDevice mydevice){
		return mydevice.getDeviceId();
	}
	
	/**判断Usb权限
	 * @param mydevice
	 * @return usb权限
	 */
	public boolean haspermission(UsbDevice mydevice){
		if(usbManager.hasPermission(mydevice)){
			return true;
		}
		return false;
	}
	/**获取Interface的Endpoint数
	 * @param myInterface
	 * @return
	 */
	public int getmyEndpointNum(UsbInterface myInterface){
		return myInterface.getEndpointCount();
	}
	
	/**为特定设备申请权限，若权限被允许，将广播接收 USB_PERMISSION Intent
	 * @param myDevice
	 * @return
	 */
	public boolean getPermission(UsbDevice myDevice){
		if(usbManager.hasPermission(myDevice)){
			return true;
		}
		usbManager.requestPermission(myDevice, pendingIntent); 
		return true;
	}
	/**为特定设备申请连接
	 * @param myDevice
	 * @return
	 */
	public UsbDeviceConnection openusbDevice(UsbDevice myDevice){
		return usbManager.openDevice(myDevice);
	}
	/**获取Interface
	 * @param myusbdevice
	 * @param mInterface
	 * @return
	 */
	public UsbInterface getmyInterface(UsbDevice myusbdevice,int mInterface){ 
		return myusbdevice.getInterface(mInterface);
	}
	/**从特定的Interface获取Point
	 * @param myusbinterface
	 * @param mEpoint
	 * @return
	 */
	public UsbEndpoint getmyEndpoint(UsbInterface myusbinterface,int mEpoint){
		return myusbinterface.getEndpoint(mEpoint);
	}
	/**声明独占此Interface
	 * @param myconnection
	 * @param myinterface
	 * @return
	 */
	public boolean claimMyInterface(UsbDeviceConnection myconnection, UsbInterface myinterface){
		return myconnection.claimInterface(myinterface, true);
	}
	/**声明释放此Interfrace
	 * @param myconnection
	 * @param myinterface
	 * @return
	 */
	public boolean releaseMyInterface(UsbDeviceConnection myconnection, UsbInterface myinterface){
		return myconnection.releaseInterface(myinterface);
	}
	/**usb Blulk传输
	 * @param myconnection
	 * @param myendpoint
	 * @param mybuffer
	 * @param orderlength
	 * @param timeout
	 * @return
	 */
	public int mybulkTransfer(UsbDeviceConnection myconnection ,UsbEndpoint myendpoint, byte[] mybuffer,int orderlength,int timeout){
		return myconnection.bulkTransfer(myendpoint, mybuffer, orderlength, timeout);
	}
	/**Usb控制传输
	 * @param myconnection
	 * @param requestType
	 * @param request
	 * @param value
	 * @param index
	 * @param buffer
	 * @param length
	 * @param timeout
	 * @return
	 */
	public int mycontrolTransfer(UsbDeviceConnection myconnection, int requestType, int request, int value, int index, byte[] buffer, int length, int timeout){
		return myconnection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
	}
}

/*
 * Drives a USB printer through native methods in the DSComm library, which is loaded once when the
 * class initializes. Each Java method builds a small request buffer, passes it to a native call,
 * and decodes the reply into a number, a string or a flag. A reply that is not exactly 128 bytes
 * counts as failure and gives null, -1 or false. Several getters send the same vendor request (6
 * or 8) and read different bytes of its reply, so each call is a fresh round trip.
 */
package com.fendario.print;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

public class DasPrint{

	static{
		System.loadLibrary("DSComm");
	}

	/**
	 * Only handed to the native scan in DSScanUsb.
	 */
	private Activity myActivity;

	private boolean hasPermission = false;

	private native int       dsscan     (Activity active);
	private native byte[] venderRequest(byte request, byte[] bufaccept);
	private native byte[] standRequest(byte request, byte[] bufaccept, int length);
	private native boolean setVenderRequest(byte request, byte[] send, int length);
	private native byte[]      getFromPrint(byte[] datasend, int datacount, byte[] bufaccept);
	
	public native boolean     DSHasPermission();
	public native boolean DSOpenUsb();
	public native void    DSCloseUsb();
	public native boolean DSPrint(byte[] datasend, int datacount);
	
	public DasPrint(Activity active) {
		myActivity = active;
	}
	
	/**
	 * 扫描USB设备
	 * @return true:本地扫描返回0 false：其他
	 */
	public boolean DSScanUsb(){
		int ds = dsscan(myActivity);
		if( ds == 0){
			return true;
		}
		return false;
	}
	
	/* 厂商请求，返回128字节数据，否则返回null */
	private byte[] DSVenderRequest(byte reqCmd){
		// The native call returns its own array, which replaces this buffer, so the length check
		// applies to what the device actually sent.
		byte[] bufaccept = new byte[128];
		bufaccept = venderRequest(reqCmd, bufaccept);
		if(bufaccept.length == 128){
			return bufaccept;
		}else{
			return null;
		}
	}
	
	public byte DSGetStatus(){
		byte[] buf = new byte[128];
		// Only the first reply byte is returned, so a real status byte of 0xFF is
		// indistinguishable from the -1 failure value.
		byte[] accept = standRequest((byte)1, buf, 1);
		System.out.println(accept.length);
		if(accept.length == 128){
			return accept[0];
		}else{
			return (byte) -1;
		}
	}

	public byte[] DSGetDeviceStatus(){
		byte[] accept = new byte[128];
		accept = venderRequest((byte)6, accept);
		if(accept.length == 128){
			return accept;
		}else{
			return null;
		}
	}

	public String DSGetPrinterModel(){
		byte[] buf = new byte[128];
		byte[] accept = standRequest((byte)0, buf, 128);
		if(accept.length == 128){
			String text = new String(accept);
			String model = "";
			// Scans the reply, decoded with the platform default charset, for the tag "MDL:" and
			// copies characters up to the next ';' or the end. For example, "MFG:X;MDL:Y1;" gives
			// "Y1", and a reply without the tag gives an empty string, not null.
			for(int i = 0;i<text.length()-3;i++){
				if( text.charAt(i) == 'M' && text.charAt(i+1) == 'D' && text.charAt(i+2) == 'L' && text.charAt(i+3) == ':'){
					for(int j = (i+4);(j<text.length()) && (text.charAt(j) != ';');j++){
						model = model+text.charAt(j);
					}
				}
			}
			return model;
		}
		return null;
	}
	
	public String DSGetMFG(){
		byte[] buf = new byte[128];
		byte[] accept = standRequest((byte)0, buf, 128);
		System.out.println(accept.length+"@@@@@@@@"+new String(accept));
		if(accept.length == 128){
			String text = new String(accept);
			String maker = "";
			// Same scan as DSGetPrinterModel, but for the "MFG:" tag.
			for(int i = 0;i<text.length()-3;i++){
				if( text.charAt(i) == 'M' && text.charAt(i+1) == 'F' && text.charAt(i+2) == 'G' && text.charAt(i+3) == ':'){
					for(int j = (i+4);(j<text.length()) && (text.charAt(j) != ';');j++){
						maker = maker+text.charAt(j);
					}
				}
			}
			return maker;
		}
		return null;
	}
	
	public boolean DSClearCache(){
		byte[] send = new byte[4];
		return setVenderRequest((byte)1, send, 4);
	}
	
	public double DSGetPageLen(){
		byte[] bufaccept = new byte[128];
		byte[] arrsend = new byte[0];
		byte[] accept = getFromPrint(arrsend, 3, bufaccept);
		if(accept.length == 128){
			// Bytes 5 and 6 form a little-endian 16-bit value divided by 360. For example, 0x68
			// and 0x01 give 360, which returns 1.0.
			return ((accept[5]&0xff)+((accept[6]&0xff)<<8))/360.0;
		}else{
			return -1;
		}
	}
	
	public byte[] _getFromUsb(byte[] arrsend){
		byte[] bufaccept = new byte[128];
		byte[] accept = getFromPrint(arrsend,arrsend.length, bufaccept);
		if(accept.length == 128){
			return accept;
		}else{
			return null;
		}
	}

	public boolean DSGetPageLenCmd(){
		byte[] bufaccept = new byte[128];
		byte[] arrsend = new byte[0];
		byte[] accept = getFromPrint(arrsend, 4, bufaccept);
		if(accept.length == 128){
			// Any nonzero value in byte 4 reads as true.
			if(accept[4] == 0x00){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}

	public boolean DSGetPaperCutCmd(){
		byte[] bufaccept = new byte[128];
		byte[] accept = new byte[128];
		byte[] arrsend = new byte[4];
		arrsend[0] = 0x1d;
		arrsend[1] = 0x04;
		arrsend[2] = 0x0b;
		accept = getFromPrint(arrsend, 4, bufaccept);
		if(accept.length == 128){
			// Any nonzero value in byte 0 reads as true.
			if(accept[0] == 0x00){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}

	public boolean DSSetUsbPortMark(String strMark){
		/************set usb port mark (max 6 ascii)**************/
		byte[] send = new byte[9];
		// The 9-byte frame has three header bytes followed by up to six mark bytes, with the
		// unused tail left zero. For example, "AB" sends the header, 'A', 'B' and four zero bytes,
		// always all nine bytes.
		send[0] = 0x1d;
		send[1] = 0x04;
		send[2] = 0x17;
		byte[] mark = strMark.getBytes();
		// An overlong mark is rejected before anything is sent; the length is counted in
		// default-charset bytes.
		if(mark.length > 6){
			return false;
		}else{
			for(int i = 0;i<mark.length;i++){
				send[i+3] = mark[i];
			}
		}
		return DSPrint(send, send.length);
	}
	
	public String DSGetUsbPortMark(){
		byte[] reply = DSVenderRequest((byte)0x0a);
		byte[] mark = new byte[6];
		if(reply != null){
			// Copies exactly six bytes, so zero padding from the reply stays inside the returned
			// string.
			for(int i = 0;i<6;i++){
				mark[i] = reply[i];
			}
			return new String(mark);
		}
		return null;
	}
	
	public String DSGetPrID(){
		byte[] reply = DSVenderRequest((byte)0x07);
		int pridnum = 0;
		if(reply == null){
			System.out.println("Vender return null");
			return null;
		}
		// Finds the last nonzero byte to trim the zero padding. If bytes 0 to 9 hold data, pridnum
		// becomes 10; an all-zero reply returns null.
		for(int i = 127;i>=0;i--){
			if(reply[i] != 0x00){
				pridnum = i+1;
				break;
			}
		}
		if(pridnum == 0){
			System.out.println("Vender return zero");
			return null;
		} 
		byte[] mark = new byte[pridnum];
		for(int i = 0;i<pridnum;i++){
			mark[i] = reply[i];
		}
		return new String(mark);
	}
	
	public boolean DSReboot(){
		byte[] data = new byte[4];
		boolean ok = setVenderRequest((byte)5, data, 4);
		if(ok == true){
			// After a successful reboot request the USB link is closed, so callers must open it
			// again before further calls.
			DSCloseUsb();
		}
		return ok;
	}
	
	public double[] DSGetPaperThreshold(){
		byte[] bufaccept = new byte[128];
		byte[] accept = getFromPrint(new byte[0], 3, bufaccept);
		if(accept.length == 128){
			double[] getData = new double[2];
			// Bytes 2–3 and 7–8 are little-endian counts scaled by 3.3/1024, then rounded half-up
			// to three decimals. For example, a count of 512 gives 1.65.
			getData[0] = (((accept[2]&0xff)+((accept[3]&0xff)<<8))*3.3)/1024;
			getData[1] = (((accept[7]&0xff)+((accept[8]&0xff)<<8))*3.3)/1024;
			BigDecimal   b1   =   new   BigDecimal(getData[0]);
			BigDecimal   b2   =   new   BigDecimal(getData[1]);
			getData[0] = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
			getData[1] = b2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
			System.out.println(accept[2]+" ,"+accept[3]+" ,"+accept[7]+" ,"+accept[8]);
			return getData;
		}else{
			return null;
		}
	}
	
	public boolean DSAutoPageLoad(){
		byte[] data = new byte[1];
		// One zero byte is sent first, and its result is ignored; only the vendor request decides
		// the return value.
		DSPrint(data, 1);
		byte[] send = new byte[4];
		return setVenderRequest((byte)0x03, send, 4);
	}
	
	public boolean DSAutoPageUnload(){
		byte[] data = new byte[1];
		DSPrint(data, 1);
		byte[] send = new byte[4];
		return setVenderRequest((byte)0x04, send, 4);
	}
	
	public int DSGetTotalPageNum(){
		byte[] reply = DSVenderRequest((byte)0x08);
		if(reply == null){
			return -1;
		} 
		// Bytes 0–3 of the reply to request 8 form a big-endian int. For example, 00 00 01 02
		// gives 258.
		return (reply[3]&0xff)+((reply[2]&0xff)<<8)+((reply[1]&0xff)<<16)+((reply[0]&0xff)<<24);
	}
	
	public int DSGetCurrentPageNum(){
		byte[] reply = DSVenderRequest((byte)0x08);
		if(reply == null){
			return -1;
		} 
		// Same request 8 as DSGetTotalPageNum, but the big-endian int is read from bytes 4–7.
		return (reply[7]&0xff)+((reply[6]&0xff)<<8)+((reply[5]&0xff)<<16)+((reply[4]&0xff)<<24);
	}
	
	public boolean DSIsRectifyPE(){
		byte[] r = DSVenderRequest((byte)6);
		if(r == null){
			System.out.println("failed...");
			return false;
		}else{
			// Byte 1 of the reply to request 6 is the state byte; only an all-zero value counts as
			// true.
			byte re = r[1];
			if(re == 0){
				return true;
			}else{
				return false;
			}
		}
	}

	/* 状态字节1：0x20 已纠偏，0x40 纠偏中，0x80 纠偏失败 */
	public boolean DSIsRectified(){
		byte[] r = DSVenderRequest((byte)6);
		if(r == null){
			System.out.println("failed...");
			return false;
		}else{
			byte re = r[1];
			if((re & 32) != 0){
				return true;
			}else{
				return false;
			}
		}
	}

	public boolean DSIsRectifying(){
		byte[] r = DSVenderRequest((byte)6);
		if(r == null){
			System.out.println("failed...");
			return false;
		}else{
			byte re = r[1];
			// Bit 0x40 of the same state byte.
			if((re & 64) != 0){
				return true;
			}else{
				return false;
			}
		}
	}

	public boolean DSIsRectifyFail(){
		byte[] r = DSVenderRequest((byte)6);
		if(r == null){
			System.out.println("failed...");
			return false;
		}else{
			byte re = r[1];
			// Bit 0x80 of the same state byte.
			if((re & 128) != 0){
				return true;
			}else{
				return false;
			}
		}
	}
	
	public boolean DSPrintData(String buf, boolean hexmode){
		if(hexmode == true){
			byte[] senddata = hexStringToBytes(buf);
			// Empty or null input makes hexStringToBytes return null, so nothing is sent and the
			// result is false.
			return senddata != null && DSPrint(senddata, senddata.length);
		}else{
			try{
				// Text mode encodes the string as GBK before sending.
				byte[] send2data = buf.getBytes("GBK");
				return DSPrint(send2data, send2data.length);
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				return false;
			}
			
		}
	}

	private byte charToByte(char c) {
		// Maps a hex digit to its index in the digit table; the caller upper-cases the string
		// first, so lowercase input works.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	private byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		// Pairs of characters make one byte, and an odd trailing character is dropped. For
		// example, "1a2" becomes "1A2" and gives the single byte 0x1A.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}
	
}

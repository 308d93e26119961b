/*
 * Drives receipt and label printers over USB, Bluetooth or Wi-Fi from Android. The constructor
 * picks one transport and stores its number in cdevice. Nearly every command method builds a byte
 * array or a command string and passes it to one of three senders that dispatch on cdevice:
 * Print_Send prefixes a fixed two-byte command once while sendKanjiMode is set, dp581Print_Send
 * never does, and _print_Send also copies the bytes into the file opened by initFile. Byte
 * commands, CPCL text and ZPL text share that path, and inch arguments become dots by multiplying
 * by 203. Most image methods reduce bitmaps to one bit per pixel by comparing weighted luminance
 * with picThreshold, and pack eight horizontal pixels per byte with the leftmost pixel in the high
 * bit. The DSDraw methods share one off-screen page between DSDrawBegin and DSDrawEnd, and the
 * stored direction rotates bitmaps in later calls.
 */
package com.fendario.print;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 * <b>功能：</b>SmartPrint类<br>
 * <b>用途：</b>智能打印类<br>
 * <b>备注：</b><br>
 */
public class SmartPrint {

	/**
	 * Set only when the three-argument constructor receives 0; the USB wrappers below check
	 * cdevice == 0 before using it, so they return false or do nothing for other transports.
	 */
	private DasPrint mUsb;
	private BluetoothService bt;
	/**
	 * Assigned only by the three-argument constructor with 2; the Wi-Fi wrapper methods call it
	 * without checking cdevice, so they need an object built for transport 2.
	 */
	private WifiAdmin mWifiAdmin;
	/**
	 * Transport number chosen at construction. Print_Send, dp581Print_Send, _print_Send,
	 * DSReadFromPrinter and the data methods dispatch on it; a value other than 0, 1 or 2 makes
	 * them return false or null.
	 */
	private int cdevice; // 选择哪种连接方式 0是usb 1是蓝牙 2是wifi

	/**
	 * While true, the next Print_Send first sends the two-byte command held in its local send
	 * array and then clears this flag, so the prefix goes out once per object. The three-argument
	 * constructor sets it, the Bluetooth-only constructor leaves it false, and DSPrintDraw1 clears
	 * it before printing.
	 */
	private boolean sendKanjiMode = false;
	/**
	 * Luminance cutoff for image conversion: a pixel whose computed gray is below it becomes a
	 * printed dot. With the default 175, gray 124 prints and gray 200 stays blank; DSSetThread
	 * changes it.
	 */
	private int picThreshold = 175;
	//用于图片旋转
	private int direction = 0; // 0:正向   1:顺时针旋转90°  2:顺时针旋转180°  3:顺时针旋转270°

	/**
	 * Creates only the transport object that matches usb_or_bt_or_wifi and leaves the other two
	 * fields null. Any other value creates none, but cdevice still stores it, so the senders fall
	 * through to false. Setting sendKanjiMode makes the first Print_Send emit the prefix.
	 */
	public SmartPrint(Activity mAppContext, Handler handler, int usb_or_bt_or_wifi) {
		if(usb_or_bt_or_wifi == 0){
			mUsb = new DasPrint(mAppContext);
		}else if(usb_or_bt_or_wifi == 1){
			bt =  new BluetoothService(mAppContext, handler);
		}else if(usb_or_bt_or_wifi == 2){
			mWifiAdmin = new WifiAdmin(mAppContext, handler);
		}
		cdevice = usb_or_bt_or_wifi;

		sendKanjiMode = true;
	}
	/**
	 * 构造方法，使用蓝牙连接
	 * @param mAppContext
	 * @param handler
	 */
	public SmartPrint(Context mAppContext, Handler handler) {
		// Always selects Bluetooth. Unlike the three-argument constructor, it leaves sendKanjiMode
		// false, so Print_Send never adds the prefix for this object.
		cdevice = 1;
		bt = new BluetoothService(mAppContext, handler);
	}

	/**
	 * 得到当前的连接类型 0:usb 1:bt 2:wifi
	 * @return
	 */
	public int getDevice() {
		return cdevice;
	}

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;

	public static String getJarVersion() {
		return "DsDpPrint1.10";// 版本号
	}

	// #--------------扫描USB--------------#
	/**
	 * 扫描usb
	 * @return
	 */
	public boolean DSScanUsb() {
		// The cdevice guard keeps this and the other USB calls away from mUsb when another
		// transport was chosen; they then report false or do nothing.
		if (cdevice == 0) {
			return mUsb.DSScanUsb();
		}
		return false;
	}

	// #--------------打开USB--------------#
	public boolean DSOpenUsb() {
		if (cdevice == 0) {
			return mUsb.DSOpenUsb();
		}
		return false;
	}

	/**
	 * 获取usb权限
	 * @return
	 */
	public boolean DSHasPermission(){
		if (cdevice == 0) {
			return mUsb.DSHasPermission();
		}
		return false;
	}

	// #--------------关闭USB--------------#
	/**
	 * 关闭USB
	 */
	public void DSCloseUsb() {
		if (cdevice == 0) {
			mUsb.DSCloseUsb();
		}
	}

	/**
	 * Wi-Fi reads go straight to mWifiAdmin with no cdevice check.
	 */
	public int read_MessageLength() {
		return mWifiAdmin.readMessageLength();
	}

	public String DSReadStat() {
		return mWifiAdmin.ReadStat();
	}

	/**
	 * 打开wifi
	 */
	public void DSOpenWifi() {
		mWifiAdmin.WFOpen();
	}

	/**
	 * 连接wifi
	 */
	public void DSLinkWifi(String ipaString) {
		mWifiAdmin.WIFILink(ipaString);
	}

	/**
	 * 获取wifi状态
	 * @return
	 */
	public boolean DSWifiState() {
		return mWifiAdmin.WIFIState();
	}

	/**
	 * 断开wifi
	 */
	public void DSCloseWifi() {
		mWifiAdmin.WIFIClose();
	}

	/**
	 * 断开wifi
	 */
	public void DSCloseWF() {
		mWifiAdmin.WFClose();
	}

	/**
	 * 打开蓝牙
	 * @param context
	 */
	public void DSOpenBT(Context context) {
		// Bluetooth wrappers forward to the field set for transport 1, again without checking
		// cdevice.
		bt.BT_Open(context);
	}

	 /**
	  * 连接蓝牙
	  * @param address address为设备的macAddress
	  */
	public boolean DSLinkBT(String address) {
		return bt.BT_Link(address);
	}

	public void DSLinkBT(){
		bt.BT_Link();
	}

	public void DSColseBT(){
		bt.BT_Close();
	}

    /**
     * 得到蓝牙连接状态
     * @return
     */
	public int DSIsLinkedBT(){
		return bt.BT_isLinked();
	}

	/**
	 * 蓝牙发送
	 * @param out
	 */
	public void Send_BT(byte[] out) {
		// Sends raw bytes directly, without the one-time prefix and without the BT_done call that
		// Print_Send makes after every Bluetooth write.
		bt.BT_Send(out);
	}

	/**
	 * 蓝牙发送完成处理
	 */
	public void BT_done() {
		bt.BTdone();
	}

	/**
	 * 得到当前的连接状态
	 * @return
	 */
	public int DSGetState() {
		return bt.getState();
	}

	public String DSGetBTAddress(){
		return bt.BT_getAd();
	}

	/**
	 * 返回网络状态
	 * @return
	 */
	public int DSGetWifiState(){

		return mWifiAdmin.WFStat();
	}

	/**
	 * 设置页模式
	 * @return boolean
	 */
	private boolean _setPageMode() {
		byte[] send = { 0x1b, 0x4c };
		return Print_Send(send);
	}

	/**
	 * 设置标准模式
	 * @return boolean
	 */
	private boolean _setStandardMode() {
		byte[] send = { 0x1b, 0x53 };
		return Print_Send(send);
	}

	/**
	 * 设置字符打印模式［标准模式］
	 * @param boolean 倍高，取true为倍高，取false为正常默认高,默认false
	 * @param boolean 倍宽，取true为倍宽，取false为正常默认宽.默认false
	 * @param boolean 下划线, true为有下划线，false为无下划线，默认false
	 * @return boolean
	 */
	private boolean _setCharacterMode(boolean doubleHeight, boolean doubleWidth,
			boolean underLine) {
		// Each option adds its own bit: double height 0x10, double width 0x20, underline 0x80. All
		// three together give 0xB0; double height alone gives 0x10.
		int mode = 0x00;
		if (doubleHeight) {
			mode += 0x10;
		}
		if (doubleWidth) {
			mode += 0x20;
		}
		if (underLine) {
			mode += 0x80;
		}
		byte[] send = { 0x1b, 0x21, (byte) mode };
		return Print_Send(send);
	}

	/**
	 * 设置汉字印模式
	 * @param doubleHeight 倍高, true为倍高，false为正常默认高
	 * @param doubleWidth 倍宽，true为倍宽，false为正常默认宽
	 * @param underLine 下划线，true为有下划线，false为无下划线
	 * @return boolean
	 */
	private boolean _setPrintModeForKanji(boolean doubleHeight,
			boolean doubleWidth, boolean underLine) {
		// Same scheme for kanji text with a different bit layout: height 0x08, width 0x04,
		// underline 0x80, so all three give 0x8C. DSSetFontMode sends both, so ASCII and kanji
		// text change together.
		int mode = 0x00;
		if (doubleHeight) {
			mode += 0x08;
		}
		if (doubleWidth) {
			mode += 0x04;
		}
		if (underLine) {
			mode += 0x80;
		}
		byte[] send = { 0x1c, 0x21, (byte) mode };
		return Print_Send(send);
	}

	/**
	 * 设置下划线
	 * @param n n＝0或2，清除下划线，n＝1或n＝49,可设定为单下划线，
	 * n＝2或n＝50为设定双下划线.默认0
	 * @return boolean
	 */
	private boolean _setUnderLineMode(int n) {
		// n is cast straight to a byte without a range check; DSSetUnderLine sends the same n to
		// the kanji variant as well.
		byte[] send = { 0x1b, 0x2d, (byte) n };
		return Print_Send(send);
	}

	/**
	 * 设置汉字下划线
	 * @param n n＝0或2,则颜色无下划线; n＝1或n＝49,颜色此为为单下划线,
	 * n＝2或50,表示双下划线,默认0
	 * @return boolean
	 */
	private boolean _setKanjiModeUnderLine(int n) {
		// Kanji counterpart of _setUnderLineMode; DSSetUnderLine sends both, so the two character
		// sets share the underline setting.
		byte[] send = { 0x1c, 0x2d, (byte) n };
		return Print_Send(send);
	}

	/**
	 * 设置汉字打印模式
	 * @return
	 */
	private boolean _setKanjiMode() {
		// These are the same two bytes that Print_Send sends as its one-time prefix.
		byte[] send = { 0x1c, 0x26 };
		return Print_Send(send);
	}

	/**
	 * 设置汉字模式取消
	 * @return
	 */
	private boolean _setKanjiModeCancel() {
		byte[] send = { 0x1c, 0x2e };

		return Print_Send(send);
	}

	/**
	 * 设置打印字体［标准模式］
	 * @param n n=0,6*12 ASCII,n=1,6*12,n=2,9*17,n=3,9*17,n=4,12*24,
	 * n=5,12*24,n=6,16*32,n=7,16*32,n=8,24*32,n=9,24*32,其余无效,默认0
	 * @return boolean
	 */
	public boolean _setCharacterFont(int n) {
		// Public even though the name starts with an underscore. n is not range-checked, so values
		// outside the documented 0-9 are sent as they are.
		byte[] send = { 0x1b, 0x4d, (byte) n };
		return Print_Send(send);
	}

	/**
	 * 设置字符右间距
	 * @param n 字符间距
	 * @return boolean
	 */
	@SuppressWarnings("unused")
	private boolean setCharSpace(int n) {
		byte[] send = { 0x1b, 0x20, (byte) n };
		return Print_Send(send);
	}

	/**
	 * 汉字间距
	 * @param m 左间距
	 * @param n 右间距
	 * @return boolean
	 */
	private boolean setKanjiSpacing(double m, double n) {
		byte[] send = {};
		return Print_Send(send);
	}

	@SuppressWarnings("unused")
	private boolean _setKanjiQuadruple(boolean enable) {
		// The flag maps to 1 or 0 for the third byte of the command.
		int size = 0;
		if (enable) {
			size = 1;
		}
		byte[] send = { 0x1c, 0x57, (byte) size };
		return Print_Send(send);
	}

	public boolean setCharacterSize(int width, int height) {
		// Both factors must be 0-7, otherwise nothing is sent. Width goes into the high nibble and
		// height into the low nibble: width 2 with height 1 gives 0x21, and 7 with 7 gives 0x77.
		if (width > 7 || width < 0 | height > 7 | height < 0)
			return false;
		// Multiplying by 16 shifts width into bits 4-7; the masks keep the two nibbles from
		// overlapping.
		int Wsize = width * 16;
		int Hsize = height;
		int size = (Wsize & 0xf0) | (Hsize & 0x0f);

		byte[] send = { 0x1d, 0x21, (byte) size };
		return Print_Send(send);
	}

	/**
	 * 水平定位符
	 * @return
	 */
	private boolean _reachHorizontalTabPos() {
		byte[] send = {};
		return Print_Send(send);
	}

	/**
	 * 走纸行数
	 * @param inch
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean DSFeedPaperLines(double inch) {
		byte[] send = {};
		return Print_Send(send);
	}

	/**
	 * 设置字符表
	 * @param n n=0默认字符表, n=1印字字符为白黑翻转, n=2灰度加粗模式, n=3按设定比例缩放打印,默认0
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean DSSetCharacterTable(int n) {
		byte[] send = { 0x1b, 0x74, (byte) n };
		return Print_Send(send);
	}

	/**
	 * 双重打印
	 * @param bEnable
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean DSSetDoubleStrikePrint(boolean bEnable) {
		byte[] send = {};
		if (bEnable)
			send = new byte[] {};
		else
			send = new byte[] { 0x1b, 0x47, 0x00 };
		return Print_Send(send);
	}

	/**
	 * 设置打印纸张话宽度
	 * @param inch 单位inch
	 * @return boolean
	 */
	@SuppressWarnings("unused")
	private boolean DSSetPrintWidth(double inch) {
		// Inches become dots at 203 per inch, split into a low and a high byte: 3 inches give 609
		// dots, so l is 97 and h is 2.
		int l = ((int) (inch * 203)) % 256;
		int h = ((int) (inch * 203)) / 256;
		byte[] send = { 0x1d, 0x57, (byte) l, (byte) h };
		return Print_Send(send);
	}

	/**
	 * 设定向左（右）旋转９０度打印
	 * @param n n=0或n=48,取消某个向左旋转90度打印方式
	 * 			n=1或n=49,设置某个向左旋转90度打印方式
	 * @return boolean
	 */
	@SuppressWarnings("unused")
	private boolean _setRotation90Print(int n) {
		byte[] send = { 0x1b, 0x56, (byte) n };
		return Print_Send(send);
	}

	/**
	 * 颠倒打印
	 * @param bEnable
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean _setUpsidedownPrint(boolean bEnable) {
		byte[] send = {};
		if (bEnable) {
			send = new byte[] { 0x1b, 0x7b, 0x01 };
		} else {
			send = new byte[] { 0x1b, 0x7b, 0x00 };
		}
		return Print_Send(send);
	}

	/*
	 * 下面的函数为查询函数
	 */
	/**
	 * 返回纸张类型(0或1)，读取失败返回-1
	 * @return
	 */
	public int DSGetPaperType() {
		// Queries through DSReadFromPrinter. A null reply maps to -1, a first byte of 2 maps to 0,
		// a first byte of 4 maps to 1, and any other first byte is returned unchanged, so callers
		// can see values other than 0 and 1.
		byte[] send1 = { };
		byte[] resType = DSReadFromPrinter(send1);
		if (resType == null)
			return -1;
		if (resType[0] == 2)
			return 0;
		else if (resType[0] == 4)
			return 1;
		return resType[0];
	}

	/**
	 * 返回值请注意
	 * @param sendData 查询指令
	 * @return返回本地查询返回的数据
	 */
	public byte[] DSReadFromPrinter(byte[] sendData) {
		// Sends the query with the read call of the active transport and returns its reply
		// unchanged; an unknown cdevice gives null.
		if (cdevice == 0) {
			return mUsb._getFromUsb(sendData);
		} else if (cdevice == 1) {
			return bt._BTRead(sendData);
		} else if (cdevice == 2) {
			return mWifiAdmin.readWifi(sendData);
		}
		return null;
	}

	/**
	 * 设置下划线
	 * @param n n＝0或2,清除下划线,
	 * 			n＝1或n＝49,设置为单下划线,
	 * 			n＝2或n＝50,设置为双下划线,其余为无效字符,默认0
	 * @return 返回true表示成功,false表示失败
	 */
	public boolean DSSetUnderLine(int n) {
		// && short-circuits: if the ASCII underline command fails, the kanji one is never sent and
		// false is returned.
		if (_setUnderLineMode(n) && _setKanjiModeUnderLine(n))
			return true;
		return false;
	}

	/**
	 * 打印并返回到行首
	 * @return 返回true表示成功,false表示失败
	 */
	public boolean DSCarriageReturn() {
        byte[] send = { 0x0d };
		return Print_Send(send);
	}

	/**
	 * 打印当前行缓冲中的内容并走纸一行
	 * @return 返回true表示成功,false表示失败
	 */
	public boolean DSLineFeed() {
        byte[] send = { 0x0a };
		return Print_Send(send);
	}

	/**
	 * （选择页模式）
	 * @param mod	0表示页模式,1表示标准模式
	 * @return		不进入页模式将导致以下函数无效：
					设定打印方向，设定区域，设定绝对垂直打印位置，设定相对垂直打印位置
	 */
	public boolean DSSetPrintMode(int mod) {
		// 0 selects page mode and 1 selects standard mode; any other value sends nothing and
		// returns false.
		if (mod == 0) {
			return _setPageMode();
		} else if (mod == 1) {
			return _setStandardMode();
		}
		return false;
	}

	/**
	 * 设置打印机打印字间距
	 * @param bHeight	改变字体倍高(true为倍高 flase为正常高) 默认为false
	 * @param bWidth	改变字体倍宽(true为倍宽 flase为正常宽) 默认为false
	 * @param bUnder	下划线(true为有下划线 flase为无下划线) 默认为false
	 * @return			成功返回TRUE.
	 */
	public boolean DSSetFontMode(boolean bHeight, boolean bWidth, boolean bUnder) {
		// Sends the ASCII mode byte first and the kanji mode byte second; the second is skipped if
		// the first send fails.
		if (_setCharacterMode(bHeight, bWidth, bUnder)
				&& _setPrintModeForKanji(bHeight, bWidth, bUnder))
			return true;
		return false;
	}

	/**
	 * 设置打印文字大小，支持的范围有限
	 * @param n1 1--8
	 * @param n2 1--96
	 * @return
	 */
	@SuppressWarnings("unused")
	public boolean DSSetTextSize(int n1, int n2) {
		// Returns false without sending when n1 is outside 1-8 or n2 is outside 1-96.
		if (n1 <= 0 || n1 > 8 || n2 <= 0 || n2 > 96)
			return false;
		byte[] send = {};
		return Print_Send(send);
	}

	/**************************************************************************************
	 * 要求:无
	 * 功能:打印值并退纸
	 * 返回:boolean
	 *
	 ***************************************************************************************/
	public boolean DSFormFeed() {
		byte[] send = { 0x0c };
		return Print_Send(send);
	}

	/***************************************************************************************
	 * 要求:无
	 * 功能:设定行间距
	 * 参数:double,以inch为单位
	 * 返回:boolean
	 *
	 ***************************************************************************************/
	public boolean DSSetLineSpace(double inch) {
		// The spacing must fit one byte after conversion: 1.25 inches gives 253 dots and is sent,
		// 1.3 inches gives 263 and is rejected.
		int temp = (int) (inch * 203);
		if (temp > 255)
			return false;
		byte[] send = { 0x1b, 0x33, (byte) temp };
		return Print_Send(send);
	}

	/***************************************************************************************
	 * 要求:无
	 * 功能:打印机恢复成原供出厂状态(复位打印机)
	 * 返回:boolean
	 *
	 ***************************************************************************************/
	public boolean DSReset() {
		byte[] send = { 0x1b, 0x40 };
		return Print_Send(send);
	}

	/***************************************************************************************
	 * 要求:无
	 * 功能:粗体
	 * 参数:true为使用，false为取消
	 * 返回:boolean
	 *
	 ***************************************************************************************/
	public boolean DSSetBold(boolean bEnable) {
		byte[] send = {};
		if (bEnable)
			send = new byte[] { 0x1b, 0x45, 0x01 };
		else
			send = new byte[] { 0x1b, 0x45, 0x00 };
		return Print_Send(send);
	}

	/***************************************************************************************
	 * 要求:无
	 * 功能:打印数据旋转
	 * 参数:int,范围在0,1,2
	 * 返回:boolean
	 *
	 ***************************************************************************************/
	public boolean DSSetRotation(int n) {
		// Each case sets both the 90-degree state and the upside-down state, so no earlier setting
		// survives. 0 turns both off; 1 turns upside-down off and then rotation on; 2 turns
		// rotation off and then upside-down on. Other values send nothing and return false, and a
		// failed first command skips the second.
		if (n == 0) {
			if (_setRotation90Print(0) && _setUpsidedownPrint(false))
				return true;
			return false;
		}
		if (n == 1) {
			if (_setUpsidedownPrint(false) && _setRotation90Print(1))
				return true;
			return false;
		}
		if (n == 2) {
			if (_setRotation90Print(0) && _setUpsidedownPrint(true))
				return true;
			return false;
		}
		return false;
	}

	/***************************************************************************************
	 * 要求:无
	 * 功能:设定相对垂直打印位置
	 * 参数:double,以inch为单位
	 * 返回:boolean
	 *
	 ***************************************************************************************/
	public boolean DSSetRelativePosition(double vinch) {
		// Dots are split into low and high bytes, low first in the command: 0.5 inch gives 101
		// dots (l 101, h 0), and 2 inches give 406 (l 150, h 1).
		int n = (int) (vinch * 203);
		int h = n / 256;
		int l = n % 256;
		byte[] send = { 0x1b, 0x5c, (byte) l, (byte) h };
		return Print_Send(send);
	}

	/***************************************************************************************
	 * 要求:无
	 * 功能:设置调整方式
	 * 参数:int,范围在0,1,2
	 * 返回:boolean
	 *
	 ***************************************************************************************/
	public boolean DSSetJustification(int n) {
		// n is sent unchecked; the doc lists 0, 1 and 2 as the meaningful values.
		byte[] send = { 0x1b, 0x61, (byte) n };
		return Print_Send(send);
	}

	/**
	 * 打印Code128一维条码
	 * @param widthPara 条码宽度，范围：2～7
	 * @param heightPara 条码高度，单位inch，换算后范围为1～255点
	 * @param notePos HRI字符打印位置，范围：0～3
	 * @param barcodeData 条码数据
	 * @return
	 */
	public boolean DSPrintCode128(int widthPara, double heightPara, int notePos, String barcodeData) {
		// Every parameter is validated before anything is sent. Bar width must be 2-7, the HRI
		// position 0-3, and the height 1-255 dots after conversion: 0.5 inch gives 101 and passes,
		// 1.3 inches gives 263 and is rejected.
		if (widthPara > 7 || widthPara < 2) // 条码宽度，范围：2～7
			return false;
		int h = (int) (heightPara * 203);
		if (h > 255 || h < 1)
			return false;
		if (notePos < 0 || notePos > 3)
			return false;
		// The header sets the HRI position, bar width and bar height, then starts the barcode with
		// a length byte equal to barcodeData.length() cast to byte, which keeps the count modulo
		// 256. The data bytes follow in a separate send, using the platform default charset.
		byte[] send = { 0x1d, 0x48, (byte) notePos, // HRI的字符打印位置
							0x1d,0x77, (byte) widthPara, // 设置条码的宽度
							0x1d, 0x68, (byte) h, // 设置条码的高度
							0x1d, 0x6b ,0x49,(byte) barcodeData.length(),};
		byte[] sendData = barcodeData.getBytes();
		// Both sends run even if the first one fails; the method reports true only if both
		// succeeded.
		boolean res1 = Print_Send(send);
		boolean res2 = Print_Send(sendData);

		if (res1 && res2)
			return true;
		return false;
	}

	/**
	 * 打印二位QR码
	 * @param size QR码大小，1~16
	 * @param str 待打印QR的内容
	 * @return
	 */
	public boolean DSPrintQRCode(int size, String str) {
		// Size must be 1-16. The store-data length is the UTF-8 byte count plus 3, split into low
		// and high bytes: 10 bytes give pL 13 and pH 0, and 300 bytes give 303, so pL 47 and pH 1.
		if (size > 16 || size < 1)
			return false;
		try {
			byte[] senddata = str.getBytes("UTF-8");
			int pL = ((senddata.length + 3) % 256);
			int pH = ((senddata.length + 3) / 256);
			byte[] sendhead = { 0x1d, 0x28, 0x6b, 0x03, 0x00,
					0x31, 'C', (byte) size, 0x1D, 0x28, 0x6B,
					(byte) pL, (byte) pH, 0x31, 'P', '0' };
			byte[] sendEnd = { 0x1d, 0x28, 0x6b, 0x03, 0x00,
					0x31, 'Q', '0', 0x0D, 0x0A };
			// Header, data and trailer go out in that order and all three are sent even after a
			// failure. Any exception, including one from a null str, is caught and turns into
			// false.
			boolean res1 = Print_Send(sendhead);
			boolean res2 = Print_Send(senddata);
			boolean res3 = Print_Send(sendEnd);

			if (res1 && res2 && res3)
				return true;
			return false;
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}

	public boolean DSPrintPDF417(int col, int row, String str) {
		// Rows must be 3-90 and columns 0-30. The data is encoded as GBK here, unlike the UTF-8
		// used for QR codes, and its length plus 3 fills pL and pH the same way.
		if (row > 90 || row < 3)
			return false;
		if (col > 30 || col < 0)
			return false;

		try {
			byte[] senddata = str.getBytes("GBK");

			int pL = ((senddata.length + 3) % 256);
			int pH = ((senddata.length + 3) / 256);
			// 设置列数、行数并存储数据
			byte[] sendHead = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41,
					(byte) col, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42,
					(byte) row, 0x1D, 0x28, 0x6B, (byte) pL, (byte) pH, 0x30,
					0x50, 0x30 };
			// 设置划分的数据到图形符号的转换，生成条码的结束
			byte[] sendEnd = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30,
					0x0D, 0x0A };
			boolean res1 = Print_Send(sendHead);
			boolean res2 = Print_Send(senddata);
			boolean res3 = Print_Send(sendEnd);
			if (res1 && res2 && res3)
				return true;
			return false;
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}

	/**
	 * A null path returns null without decoding; otherwise the result of BitmapFactory.decodeFile
	 * is returned, which is null when the file cannot be decoded.
	 */
	public Bitmap DSGetPicture(String path) {
		if (path != null) {
			return BitmapFactory.decodeFile(path);
		}
		return null;
	}

	/**
	 * Sends the whole image as one graphics block: a header with the payload length and
	 * dimensions, then one send per pixel row, then a trailer. Images wider than paperWidth*203
	 * dots are first scaled down, keeping their proportions.
	 */
	public boolean DSPrintPicture(Bitmap bitmap, double paperWidth) {
		int width = bitmap.getWidth();// 图片宽度
		int height = bitmap.getHeight();// 图片高度
		double paperW = 203 * paperWidth;
		if (width > paperW) {
			//按比例缩放图片大小
			float scale = (float) (paperW / width);
			System.out.println("width=" + width + ";paperW=" + paperW
					+ ";scale=" + scale);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		// temp keeps the real pixel width, while width is rounded up to a multiple of 8 so that
		// each row fills whole bytes; 300 becomes 304. Columns from temp up to width are padding
		// and are never read from the bitmap.
		int temp = width;
		if (width % 8 != 0) {
			width = (width / 8 + 1) * 8;
		}
		// The payload length is the bitmap bytes plus the 10 header bytes that follow pL and pH:
		// 304x100 gives 3800 + 10 = 3810, so pL is 226 and pH is 14.
		int datanum = height * (width) / 8 + 10;
		int pL = (datanum % 256);
		int pH = (datanum / 256);
		// Width and height in dots, each split into low and high bytes: width 304 gives xL 48 and
		// xH 1, height 100 gives yL 100 and yH 0.
		int xL = (width) % 256;
		int xH = (width) / 256;
		int yL = (height) % 256;
		int yH = height / 256;
		byte[] printHead = { 0x1d, 0x28, 'L', (byte) pL, (byte) pH, '0', 'p',
				'0', 1, 1, '1', (byte) xL, (byte) xH, (byte) yL, (byte) yH };
		boolean res2 = false;
		boolean res1 = Print_Send(printHead);
		int gray = 0;
		int index = 0;
		int col0 = 0;
		int col1 = 0;
		int col2 = 0;
		int col3 = 0;
		int col4 = 0;
		int col5 = 0;
		int col6 = 0;
		int col7 = 0;

		int red = 0;
		int green = 0;
		int blue = 0;

		// One buffer of width/8 bytes is reused for every row; index restarts at 0 after each row
		// has been sent.
		byte[] rowDatas = new byte[width / 8];
		for (int i = 0; i < height; i++) {
			// Each pass packs eight horizontal pixels into one byte, with the leftmost pixel in
			// bit 7.
			for (int j = 0; j < width; j = j + 8) {
				// Only the last byte of a row can contain padding, so only it checks each pixel
				// against temp and uses 0 (no dot) beyond the real width. With temp 300 and width
				// 304 the last group starts at 296, reads 296-299 and pads 300-303. The group's
				// first pixel is always inside the image, because width - 8 < temp.
				if (j == width - 8) {
					if (j + 1 >= temp) {
						col1 = 0;
					} else {
						col1 = bitmap.getPixel(j + 1, i);
						red = (col1 & 0x00ff0000) >> 16;
						green = (col1 & 0x0000ff00) >> 8;
						blue = ((col1 & 0x000000ff));

						// Weighted luminance from RGB with alpha ignored; a value below
						// picThreshold counts as dark, so the bit becomes 1. RGB 200,100,50 gives
						// 60 + 59 + 5.5 = 124.5, truncated to 124, which prints at the default
						// threshold of 175.
						col1 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col1 < picThreshold) {
							col1 = 1;
						} else {
							col1 = 0;
						}
					}
					if (j + 2 >= temp) {
						col2 = 0;
					} else {
						col2 = bitmap.getPixel(j + 2, i);
						red = (col2 & 0x00ff0000) >> 16;
						green = (col2 & 0x0000ff00) >> 8;
						blue = ((col2 & 0x000000ff));
						col2 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col2 < picThreshold) {
							col2 = 1;
						} else {
							col2 = 0;
						}
					}
					if (j + 3 >= temp) {
						col3 = 0;
					} else {
						col3 = bitmap.getPixel(j + 3, i);
						red = (col3 & 0x00ff0000) >> 16;
						green = (col3 & 0x0000ff00) >> 8;
						blue = ((col3 & 0x000000ff));
						col3 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col3 < picThreshold) {
							col3 = 1;
						} else {
							col3 = 0;
						}
					}
					if (j + 4 >= temp) {
						col4 = 0;
					} else {
						col4 = bitmap.getPixel(j + 4, i);
						red = (col4 & 0x00ff0000) >> 16;
						green = (col4 & 0x0000ff00) >> 8;
						blue = ((col4 & 0x000000ff));
						col4 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col4 < picThreshold) {
							col4 = 1;
						} else {
							col4 = 0;
						}
					}
					if (j + 5 >= temp) {
						col5 = 0;
					} else {
						col5 = bitmap.getPixel(j + 5, i);
						red = (col5 & 0x00ff0000) >> 16;
						green = (col5 & 0x0000ff00) >> 8;
						blue = ((col5 & 0x000000ff));
						col5 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col5 < picThreshold) {
							col5 = 1;
						} else {
							col5 = 0;
						}
					}
					if (j + 6 >= temp) {
						col6 = 0;
					} else {
						col6 = bitmap.getPixel(j + 6, i);
						red = (col6 & 0x00ff0000) >> 16;
						green = (col6 & 0x0000ff00) >> 8;
						blue = ((col6 & 0x000000ff));
						col6 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col6 < picThreshold) {
							col6 = 1;
						} else {
							col6 = 0;
						}
					}
					if (j + 7 >= temp) {
						col7 = 0;
					} else {
						col7 = bitmap.getPixel(j + 7, i);
						red = (col7 & 0x00ff0000) >> 16;
						green = (col7 & 0x0000ff00) >> 8;
						blue = ((col7 & 0x000000ff));
						col7 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col7 < picThreshold) {
							col7 = 1;
						} else {
							col7 = 0;
						}
					}
					col0 = bitmap.getPixel(j, i);
					red = (col0 & 0x00ff0000) >> 16;
					green = (col0 & 0x0000ff00) >> 8;
					blue = ((col0 & 0x000000ff));
					col0 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col0 < picThreshold) {
						col0 = 1;
					} else {
						col0 = 0;
					}

					gray = ((col0 << 7) | (col1 << 6) | (col2 << 5)
							| (col3 << 4) | (col4 << 3) | (col5 << 2)
							| (col6 << 1) | col7);
				} else {
					col0 = bitmap.getPixel(j, i);
					red = (col0 & 0x00ff0000) >> 16;
					green = (col0 & 0x0000ff00) >> 8;
					blue = ((col0 & 0x000000ff));
					col0 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col0 < picThreshold) {
						col0 = 1;
					} else {
						col0 = 0;
					}

					col1 = bitmap.getPixel(j + 1, i);
					red = (col1 & 0x00ff0000) >> 16;
					green = (col1 & 0x0000ff00) >> 8;
					blue = ((col1 & 0x000000ff));
					col1 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col1 < picThreshold) {
						col1 = 1;
					} else {
						col1 = 0;
					}

					col2 = bitmap.getPixel(j + 2, i);
					red = (col2 & 0x00ff0000) >> 16;
					green = (col2 & 0x0000ff00) >> 8;
					blue = ((col2 & 0x000000ff));
					col2 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col2 < picThreshold) {
						col2 = 1;
					} else {
						col2 = 0;
					}

					col3 = bitmap.getPixel(j + 3, i);
					red = (col3 & 0x00ff0000) >> 16;
					green = (col3 & 0x0000ff00) >> 8;
					blue = ((col3 & 0x000000ff));
					col3 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col3 < picThreshold) {
						col3 = 1;
					} else {
						col3 = 0;
					}

					col4 = bitmap.getPixel(j + 4, i);
					red = (col4 & 0x00ff0000) >> 16;
					green = (col4 & 0x0000ff00) >> 8;
					blue = ((col4 & 0x000000ff));
					col4 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col4 < picThreshold) {
						col4 = 1;
					} else {
						col4 = 0;
					}

					col5 = bitmap.getPixel(j + 5, i);
					red = (col5 & 0x00ff0000) >> 16;
					green = (col5 & 0x0000ff00) >> 8;
					blue = ((col5 & 0x000000ff));
					col5 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col5 < picThreshold) {
						col5 = 1;
					} else {
						col5 = 0;
					}

					col6 = bitmap.getPixel(j + 6, i);
					red = (col6 & 0x00ff0000) >> 16;
					green = (col6 & 0x0000ff00) >> 8;
					blue = ((col6 & 0x000000ff));
					col6 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col6 < picThreshold) {
						col6 = 1;
					} else {
						col6 = 0;
					}

					col7 = bitmap.getPixel(j + 7, i);
					red = (col7 & 0x00ff0000) >> 16;
					green = (col7 & 0x0000ff00) >> 8;
					blue = ((col7 & 0x000000ff));
					col7 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col7 < picThreshold) {
						col7 = 1;
					} else {
						col7 = 0;
					}

					gray = ((col0 << 7) | (col1 << 6) | (col2 << 5)
							| (col3 << 4) | (col4 << 3) | (col5 << 2)
							| (col6 << 1) | (col7));
				}
				// The (byte) cast keeps the low 8 bits, so a byte with bit 7 set is negative in
				// Java but carries the same bit pattern.
				rowDatas[index] = (byte) gray;
				index++;
			}
			// res2 is overwritten on every row, so the final result reflects only the header, the
			// last row and the trailer.
			res2 = Print_Send(rowDatas);
			index = 0;
		}
		byte[] printEnd = { 0x1d, 0x28, 'L', 2, 0, '0', 2, 0x0D, 0x0A };
		boolean res3 = Print_Send(printEnd);
		if (res1 && res2 && res3) {
			return true;
		}
		return false;
	}

	// 二值法打印图片
	public boolean DSPrintPicture2(Bitmap bitmap, double paperWidth) {
		// Unlike DSPrintPicture, sends the image in bands of 8 rows, each band preceded by the
		// same raster header carrying the width in bytes and a fixed height of 8. Height is
		// rounded down to a multiple of 8, so 101 rows print as 96 and the bottom rows are
		// dropped; width is padded up as before.
		int width = bitmap.getWidth();// 图片宽度
		int height = bitmap.getHeight();// 图片高度
		int oldW = width;
		int oldH = height;
		double paperW = 203 * paperWidth;
		if (width > paperW) {
			//按比例缩放图片大小
			float scale = (float) (paperW / width);
			System.out.println("width=" + width + ";paperW=" + paperW + ";scale=" + scale);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		int temp = width;
		if (width % 8 != 0) {
			width = (width / 8 + 1) * 8;
		}
		if(height % 8 != 0){
			height = height / 8 * 8;
		}
		System.out.println(""+width+""+height);
		// Width here is in bytes, not dots: 304 dots give 38 bytes, so xL is 38 and xH is 0; 2048
		// dots give 256 bytes, so xL is 0 and xH is 1.
		int xL = ((width) / 8) % 256;
		int xH = ((width) / 8) / 256;
		byte[] printHead = { 0x1d, 0x76, 0x30, 0 , (byte) xL, (byte) xH, 8, 0};
		boolean res2 = false;
		int gray = 0;
		int index = 0;
		int col0 = 0;
		int col1 = 0;
		int col2 = 0;
		int col3 = 0;
		int col4 = 0;
		int col5 = 0;
		int col6 = 0;
		int col7 = 0;

		int red = 0;
		int green = 0;
		int blue = 0;

		// Pixels are read once into an array whose stride is bitmap.getWidth(), which equals temp,
		// so pixel (j, i) sits at i*temp + j. This replaces the per-pixel getPixel calls of
		// DSPrintPicture.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		byte[] rowDatas = new byte[width / 8];
		for (int i = 0; i < height; i++) {
			// 每8行发送一次光栅位图头
			if (i % 8 == 0){
				// A header goes out before rows 0, 8, 16 and so on, matching the band height of 8
				// in printHead; the results of these sends are not checked.
				Print_Send(printHead);
			}
			for (int j = 0; j < width; j = j + 8) {
				if (j == width - 8) {
					if (j + 1 >= temp) {
						col1 = 0;
					} else {
						col1 = pixels[i * temp + j + 1];
						red = (col1 & 0x00ff0000) >> 16;
						green = (col1 & 0x0000ff00) >> 8;
						blue = ((col1 & 0x000000ff));

						// Integer form of the same luminance: (200*30 + 100*59 + 50*11)/100 =
						// 12450/100 = 124 for RGB 200,100,50, the same truncated value as the
						// floating-point formula.
						col1 = (int) (red * 30 + green * 59 + blue * 11) / 100;
						if (col1 < picThreshold) {
							col1 = 1;
						} else {
							col1 = 0;
						}
					}
					if (j + 2 >= temp) {
						col2 = 0;
					} else {
						col2 = pixels[i * temp + j + 2];
						red = (col2 & 0x00ff0000) >> 16;
						green = (col2 & 0x0000ff00) >> 8;
						blue = ((col2 & 0x000000ff));

						col2 = (int) (red * 30 + green * 59 + blue * 11) / 100;
						if (col2 < picThreshold) {
							col2 = 1;
						} else {
							col2 = 0;
						}
					}
					if (j + 3 >= temp) {
						col3 = 0;
					} else {
						col3 = pixels[i * temp + j + 3];
						red = (col3 & 0x00ff0000) >> 16;
						green = (col3 & 0x0000ff00) >> 8;
						blue = ((col3 & 0x000000ff));

						col3 = (int) (red * 30 + green * 59 + blue * 11) / 100;
						if (col3 < picThreshold) {
							col3 = 1;
						} else {
							col3 = 0;
						}
					}
					if (j + 4 >= temp) {
						col4 = 0;
					} else {
						col4 = pixels[i * temp + j + 4];
						red = (col4 & 0x00ff0000) >> 16;
						green = (col4 & 0x0000ff00) >> 8;
						blue = ((col4 & 0x000000ff));
						col4 = (int) (red * 30 + green * 59 + blue * 11) / 100;
						if (col4 < picThreshold) {
							col4 = 1;
						} else {
							col4 = 0;
						}
					}
					if (j + 5 >= temp) {
						col5 = 0;
					} else {
						col5 = pixels[i * temp + j + 5];
						red = (col5 & 0x00ff0000) >> 16;
						green = (col5 & 0x0000ff00) >> 8;
						blue = ((col5 & 0x000000ff));
						col5 = (int) (red * 30 + green * 59 + blue * 11) / 100;
						if (col5 < picThreshold) {
							col5 = 1;
						} else {
							col5 = 0;
						}
					}
					if (j + 6 >= temp) {
						col6 = 0;
					} else {
						col6 = pixels[i * temp + j + 6];
						red = (col6 & 0x00ff0000) >> 16;
						green = (col6 & 0x0000ff00) >> 8;
						blue = ((col6 & 0x000000ff));

						col6 = (int) (red * 30 + green * 59 + blue * 11) / 100;
						if (col6 < picThreshold) {
							col6 = 1;
						} else {
							col6 = 0;
						}
					}
					if (j + 7 >= temp) {
						col7 = 0;
					} else {
						col7 = pixels[i * temp + j + 7];
						red = (col7 & 0x00ff0000) >> 16;
						green = (col7 & 0x0000ff00) >> 8;
						blue = ((col7 & 0x000000ff));

						col7 = (int) (red * 30 + green * 59 + blue * 11) / 100;
						if (col7 < picThreshold) {
							col7 = 1;
						} else {
							col7 = 0;
						}
					}
					col0 = pixels[i * temp + j];
					red = (col0 & 0x00ff0000) >> 16;
					green = (col0 & 0x0000ff00) >> 8;
					blue = ((col0 & 0x000000ff));

					col0 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col0 < picThreshold) {
						col0 = 1;
					} else {
						col0 = 0;
					}

					gray = ((col0 << 7) | (col1 << 6) | (col2 << 5)
							| (col3 << 4) | (col4 << 3) | (col5 << 2)
							| (col6 << 1) | col7);
				} else {
					col0 = pixels[i * temp + j];
					red = (col0 & 0x00ff0000) >> 16;
					green = (col0 & 0x0000ff00) >> 8;
					blue = ((col0 & 0x000000ff));

					col0 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col0 < picThreshold) {
						col0 = 1;
					} else {
						col0 = 0;
					}

					col1 = pixels[i * temp + j + 1];
					red = (col1 & 0x00ff0000) >> 16;
					green = (col1 & 0x0000ff00) >> 8;
					blue = ((col1 & 0x000000ff));

					col1 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col1 < picThreshold) {
						col1 = 1;
					} else {
						col1 = 0;
					}

					col2 = pixels[i * temp + j + 2];
					red = (col2 & 0x00ff0000) >> 16;
					green = (col2 & 0x0000ff00) >> 8;
					blue = ((col2 & 0x000000ff));

					col2 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col2 < picThreshold) {
						col2 = 1;
					} else {
						col2 = 0;
					}

					col3 = pixels[i * temp + j + 3];
					red = (col3 & 0x00ff0000) >> 16;
					green = (col3 & 0x0000ff00) >> 8;
					blue = ((col3 & 0x000000ff));

					col3 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col3 < picThreshold) {
						col3 = 1;
					} else {
						col3 = 0;
					}

					col4 = pixels[i * temp + j + 4];
					red = (col4 & 0x00ff0000) >> 16;
					green = (col4 & 0x0000ff00) >> 8;
					blue = ((col4 & 0x000000ff));

					col4 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col4 < picThreshold) {
						col4 = 1;
					} else {
						col4 = 0;
					}

					col5 = pixels[i * temp + j + 5];
					red = (col5 & 0x00ff0000) >> 16;
					green = (col5 & 0x0000ff00) >> 8;
					blue = ((col5 & 0x000000ff));

					col5 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col5 < picThreshold) {
						col5 = 1;
					} else {
						col5 = 0;
					}

					col6 = pixels[i * temp + j + 6];
					red = (col6 & 0x00ff0000) >> 16;
					green = (col6 & 0x0000ff00) >> 8;
					blue = ((col6 & 0x000000ff));

					col6 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col6 < picThreshold) {
						col6 = 1;
					} else {
						col6 = 0;
					}

					col7 = pixels[i * temp + j + 7];
					red = (col7 & 0x00ff0000) >> 16;
					green = (col7 & 0x0000ff00) >> 8;
					blue = ((col7 & 0x000000ff));

					col7 = (int) (red * 30 + green * 59 + blue * 11) / 100;
					if (col7 < picThreshold) {
						col7 = 1;
					} else {
						col7 = 0;
					}

					gray = ((col0 << 7) | (col1 << 6) | (col2 << 5)
							| (col3 << 4) | (col4 << 3) | (col5 << 2)
							| (col6 << 1) | (col7));
				}
				rowDatas[index] = (byte) gray;
				index++;
			}
			res2 = Print_Send(rowDatas);
			index = 0;
		}
		// The job ends with CR LF only. The returned result combines the last row and this
		// trailer; the headers do not count.
		byte[] printEnd = {0x0D, 0x0A};
		boolean res3 = Print_Send(printEnd);
		if (res2 && res3) {
			return true;
		}
		return false;
	}

	/**
	 * 设置绝对水平打印位置
	 * @param inch 单位inch，取值范围与打印纸纸宽有关
	 * @return true 成功，false 失败
	 */
	public boolean DSSetAbsoluteHposition(double inch) {
		// 1 inch gives 203 dots (l 203, h 0); 2 inches give 406 dots (l 150, h 1).
		int l = ((int) (inch * 203)) % 256;
		int h = ((int) (inch * 203)) / 256;

		byte[] send = { 0x1b, 0x24, (byte) l, (byte) h };
		return Print_Send(send);
	}

	/**
	 * 设置默认行间距
	 * @return
	 */
	public boolean DSSetDefaultLineSpacing() {
		byte[] send = { 0x1b, 0x32 };
		return Print_Send(send);
	}

	/**
	 * 走纸
	 * @param inch 以inch为单位
	 * @return
	 */
	public boolean DSFeedPaper(double inch) {
		// The distance goes in a single byte: 1 inch gives 203. Above 255 dots the cast keeps only
		// the low 8 bits, so 1.5 inches (304 dots) sends 48.
		byte[] send = { 0x1b, 0x4a, (byte) ((int) (inch * 203)) };
		return Print_Send(send);
	}

	/**
	 * 走纸行数
	 * @param line 行数
	 * @return
	 */
	public boolean DSFeedPaperLines(int line) {
		// line is cast to a byte unchecked, so only values 0-255 arrive intact.
		byte[] send = { 0x1b, 0x64, (byte) line };
		return Print_Send(send);
	}

	/**
	 * 设置左边界
	 * @param inch 单位inch
	 * @return
	 */
	public boolean DSSetLeftMargin(double inch) {
		// Same inch-to-dots split as the other position commands; l and h are also printed to
		// standard output.
		int l = ((int) (inch * 203)) % 256;
		int h = ((int) (inch * 203)) / 256;
		System.out.println(l + "$$$$" + h);
		byte[] send = { 0x1D, 0x4C, (byte) l, (byte) h };
		return Print_Send(send);
	}

	/**
	 * 设置绝对垂直打印位置
	 * @param inch 单位inch
	 * @return
	 */
	public boolean DSSetAbsoluteVPos(double inch) {
		// Example: 0.25 inch gives 50 dots, so l is 50 and h is 0.
		int l = ((int) (inch * 203)) % 256;
		int h = ((int) (inch * 203)) / 256;

		byte[] send = { 0x1d, 0x24, (byte) l, (byte) h };
		return Print_Send(send);
	}


	public boolean DSSetPrintVpos(double dVpos){
		// Same low/high split as DSSetRelativePosition, but with a different two-byte prefix.
		int l = ((int) (dVpos * 203)) % 256;
		int h = ((int) (dVpos * 203)) / 256;

		byte[] send = { 0x1d, 0x5c, (byte) l, (byte) h };
		return Print_Send(send);
	}

	/**
	 * flag true means data is a hex string decoded by hexStringToBytes; false means text encoded
	 * as GBK. USB hands both cases to the USB object. Bluetooth sends either through Print_Send.
	 * Wi-Fi sends hex directly with WFSend, skipping the one-time prefix, but sends text through
	 * Print_Send.
	 */
	public boolean DSPrintData(String data, boolean flag) {
		if (cdevice == 0) {
			return mUsb.DSPrintData(data, flag);
		} else if (cdevice == 1) {
			if (flag) {
				byte[] senddata = hexStringToBytes(data);
				return Print_Send(senddata);
			} else {
				try {
					// GBK covers Chinese text; an UnsupportedEncodingException is printed and the
					// method returns false.
					byte[] send2data = data.getBytes("GBK");
					return Print_Send(send2data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return false;
			}
		} else if (cdevice == 2) {
			if (flag) {
				byte[] senddata = hexStringToBytes(data);
				return mWifiAdmin.WFSend(senddata);
			} else {
				try {
					byte[] send2data = data.getBytes("GBK");
					return Print_Send(send2data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Reads the whole file into memory, sends it in 16384-byte chunks followed by the remainder,
	 * and mirrors every sent array into pdfdata.txt on external storage. Returns false when the
	 * file is missing, too large for an int-indexed array, not fully read, or when any full chunk
	 * fails; otherwise returns the result of the remainder send.
	 */
	public boolean DSPrintPdf(String pdfpath) {
		// 打印数据同时存储到文件中，便于调试
		OutputStream os = null;
		BufferedOutputStream bos = null;
		File datafile = new File(Environment.getExternalStorageDirectory()
				+ "/pdfdata.txt");
		// Any existing pdfdata.txt is deleted and recreated, so each call starts a fresh copy. A
		// failure while opening only leaves bos null, and every later write checks for that.
		if (datafile.exists())
			datafile.delete();
		try {
			datafile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 打印数据存储开始
		try {
			os = new FileOutputStream(datafile);
			bos = new BufferedOutputStream(os);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 打印数据存储结束
		File file = new File(pdfpath);
		boolean res = false;
		if (!file.exists()) {
			System.out.println("");
			return false;
		}
		long fileSize = file.length();
		// Java arrays are indexed by int, so a file above Integer.MAX_VALUE bytes cannot fit the
		// buffer.
		if (fileSize > Integer.MAX_VALUE) {
			System.out.println("file too big...");
			return false;
		}

		FileInputStream fi = null;
		try {
			fi = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		byte[] buffer = new byte[(int) fileSize];
		int offset = 0;
		int numRead = 0;
		try {
			// read may return fewer bytes than requested, so the loop continues until the buffer
			// is full or read returns -1. A file that ends early leaves offset below
			// buffer.length, and the else branch returns false.
			while (offset < buffer.length
					&& (numRead = fi.read(buffer, offset, buffer.length
							- offset)) >= 0) {
				offset += numRead;
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
			try {
				fi.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		if (offset == buffer.length) {
			byte[] sendh = {};
			Print_Send(sendh);
			// pdf数据存储
			try {
				if (bos != null)
					bos.write(sendh);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// pdf数据存储结束
			int fenduan = buffer.length / 16384;
			int rest = buffer.length % 16384;
			byte[] bufSend = new byte[16384];
			byte[] bufSend2 = new byte[rest];
			boolean res2 = false;
			int index = 0;
			for (int i = 0; i < fenduan; i++) {
				// bufSend is reused, so each chunk is copied in and sent before the next copy
				// overwrites it.
				System.arraycopy(buffer, index, bufSend, 0, 16384);
				index += 16384;
				res2 = Print_Send(bufSend);
				// pdf数据存储
				try {
					if (bos != null)
						bos.write(bufSend);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// pdf数据存储结束
				if (!res2) {
					System.out.println("***res2=false***");
					try {
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return false;
				}
			}
			System.arraycopy(buffer, index, bufSend2, 0, rest);
			res = Print_Send(bufSend2);

			byte[] sends = {};
			Print_Send(sends);
			// pdf数据存储
			try {
				if (bos != null) {
					bos.write(bufSend2);
					bos.write(sends);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// pdf数据存储结束

		} else {
			res = false;
			System.out.println("");
		}
		try {
			fi.close();
			// pdf数据存储
			if (bos != null) {
				bos.close();
				os.close();
			}
			// pdf数据存储结束

			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印数据
	 * @param data 待发送的数据
	 * @return
	 */
	public boolean DSPrintHex(byte[] data){
		return Print_Send(data);
	}

	/**
	 * Same as DSPrintHex(byte[]) but goes through dp581Print_Send, so the one-time prefix is never
	 * added.
	 */
	public boolean DSDP581PrintHex(byte[] data){
		return dp581Print_Send(data);
	}

	/**
	 * 打印機編程，打印簡單、二進制數據
	 * @param pdfpath
	 * @return
	 */
	public boolean DSPrintHex(String pdfpath) {

		// Same read-and-chunk logic as DSPrintPdf without the debug copy: 16384-byte chunks, a
		// stop with false at the first failed chunk, and otherwise the result of the final
		// remainder send.
		OutputStream os = null;
		File file = new File(pdfpath);

		boolean res = false;
		if (!file.exists()) {
			System.out.println("");
			return false;
		}
		long fileSize = file.length();
		if (fileSize > Integer.MAX_VALUE) {
			System.out.println("file too big...");
			return false;
		}

		FileInputStream fi = null;
		try {
			fi = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		byte[] buffer = new byte[(int) fileSize];
		int offset = 0;
		int numRead = 0;
		try {
			while (offset < buffer.length
					&& (numRead = fi.read(buffer, offset, buffer.length
							- offset)) >= 0) {
				offset += numRead;
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
			try {
				fi.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		if (offset == buffer.length) {

			int fenduan = buffer.length / 16384;
			int rest = buffer.length % 16384;
			byte[] bufSend = new byte[16384];
			byte[] bufSend2 = new byte[rest];
			int index = 0;
			for (int i = 0; i < fenduan; i++) {
				System.arraycopy(buffer, index, bufSend, 0, 16384);
				index += 16384;
				boolean res2 = Print_Send(bufSend);
				if (!res2) {
					System.out.println("***res2=false***");
					try {
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					return false;
				}
			}
			System.arraycopy(buffer, index, bufSend2, 0, rest);
			res = Print_Send(bufSend2);
		} else {
			res = false;
			System.out.println("");
		}
		try {
			fi.close();

			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * hex转换成byte[]
	 * @param hexString
	 * @return
	 */
	private byte[] hexStringToBytes(String hexString) {
		// Null or empty input returns null. The input is upper-cased so lowercase digits match
		// charToByte, and each pair of characters forms one byte: 1b40 gives 0x1B, 0x40. With an
		// odd length the last character is ignored, because the length is halved by integer
		// division.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The high digit is shifted left by 4 and OR-ed with the low digit: 1 and B give 1<<4
			// | 11 = 0x1B.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private byte charToByte(char c) {
		// Returns the position of c among the sixteen digits, so 0-9 map to 0-9 and A-F map to
		// 10-15. Any other character yields -1, which sets every bit of the byte it is OR-ed into.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	// ------------------------------------------
	// 发送数据：首次发送前先发送一次汉字模式命令
	// ------------------------------------------
	boolean Print_Send(byte[] out) {
		// 汉字模式命令
		byte[] send = { 0x1c, 0x26 };
		// All default sends go through here. While sendKanjiMode is set, the fixed two-byte
		// command in send goes out first on the same transport and the flag is cleared, so only
		// the first call per object adds it; the prefix's own result is ignored. An unknown
		// cdevice returns false.
		if (cdevice == 0) {
			if (sendKanjiMode) {
				mUsb.DSPrint(send, send.length);
				sendKanjiMode = false;
			}
			return mUsb.DSPrint(out, out.length);
		} else if (cdevice == 1) {
			if (sendKanjiMode) {
				bt.BT_Send(send);
				sendKanjiMode = false;
			}
			// For Bluetooth, BT_done runs after every write, and the write's own result, not
			// BT_done's, is returned.
			boolean temp = bt.BT_Send(out);
			BT_done();
			return temp;
		} else if (cdevice == 2) {
			if (sendKanjiMode) {
				mWifiAdmin.WFSend(send);
				sendKanjiMode = false;
			}
			return mWifiAdmin.WFSend(out);
		}
		return false;
	}

	/**
	 * dp581发送数据，不发送汉字模式命令
	 *
	 * @param out
	 * @return
	 */
	private boolean dp581Print_Send(byte[] out) {
		// Same dispatch as Print_Send, but it neither adds the prefix nor touches sendKanjiMode,
		// so calls here do not use up the one-time prefix.
		if (cdevice == 0) {
			return mUsb.DSPrint(out, out.length);
		} else if (cdevice == 1) {
			boolean temp = bt.BT_Send(out);
			BT_done();
			return temp;
		} else if (cdevice == 2) {
			return mWifiAdmin.WFSend(out);
		}
		return false;
	}

	//CPCL打印机指令开始//=========================================================================================
	/**
	 * CPCL命令,用于单张打印
	 *
	 * @param totalPageLen:单张打印纸总长度
	 * @param num:打印份数
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSCPCLLabelBegin(int totalPageLen, int num) {
		// Starts a CPCL label. Elements follow as separate calls, and DSCPCLLabelEnd must close
		// the label. Example: totalPageLen 400 and num 1 give ! 0 200 200 400 1 followed by CR LF.
		String senddata = "! 0 200 200 " + totalPageLen + " " + num + "\r\n";

		try {
			return Print_Send(senddata.getBytes("GBK"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印文本
	 *
	 * @param fontName
	 *            :字体
	 * @param fontSize
	 *            :字体放大倍数
	 * @param xDotsPos
	 *            :X轴起始坐标
	 * @param yDotsPos
	 *            :Y轴起始坐标
	 * @param direction
	 *            :打印方向:可选[0][1][2][3]:,依次为:打印机正向,90度,180度,270度.
	 * @param data
	 *            :需要打印的数据:内容字符
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSCPCLPrintText(int fontName, int fontSize, int xDotsPos,
			int yDotsPos, int direction, String data) {

		// direction selects TEXT, TEXT90, TEXT180 or TEXT270; any other value returns false
		// without sending. Example: font 4, size 0, x 30, y 40, direction 0 and data AB give TEXT
		// 4 0 30 40 AB followed by CR LF. data is appended as is.
		String sendDataA = "";
		if (direction == 0) {
			sendDataA = "TEXT" + " " + fontName + " " + fontSize + " "
					+ xDotsPos + " " + yDotsPos + " ";
		} else if (direction == 1) {
			sendDataA = "TEXT90" + " " + fontName + " " + fontSize + " "
					+ xDotsPos + " " + yDotsPos + " ";
		} else if (direction == 2) {
			sendDataA = "TEXT180" + " " + fontName + " " + fontSize + " "
					+ xDotsPos + " " + yDotsPos + " ";
		} else if (direction == 3) {
			sendDataA = "TEXT270" + " " + fontName + " " + fontSize + " "
					+ xDotsPos + " " + yDotsPos + " ";
		} else {
			return false;
		}
		sendDataA += data + "\r\n";
		try {
			return Print_Send(sendDataA.getBytes("GBK"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印code128格式条形码
	 *
	 * @param narrowWidth
	 *            :窄条宽度
	 * @param ratio
	 *            :粗细比例
	 * @param barHeight
	 *            :条形码高度
	 * @param xDotsPos
	 *            :X轴起始坐标
	 * @param yDotsPos
	 *            :Y轴起始坐标
	 * @param direction
	 *            :打印方向:0->水平方向;其它->垂直方向
	 * @param data
	 *            :需要打印的数据
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSCPCLPrintCode128(int narrowWidth, int ratio,
			int barHeight, int xDotsPos, int yDotsPos, int direction,
			String data) {
		String sendDataA = "";
		// Direction 0 gives a horizontal BARCODE and every other value gives VBARCODE. narrowWidth
		// 1, ratio 1 and barHeight 50 at 10,20 give BARCODE 128 1 1 50 10 20, followed by the
		// data.
		if (direction == 0) {
			sendDataA = "BARCODE" + " " + "128" + " " + narrowWidth + " "
					+ ratio + " " + barHeight + " " + xDotsPos + " " + yDotsPos
					+ " ";

		} else {
			sendDataA = "VBARCODE" + " " + "128" + " " + narrowWidth + " "
					+ ratio + " " + barHeight + " " + xDotsPos + " " + yDotsPos
					+ " ";

		}
		sendDataA += data + "\r\n";
		try {
			return Print_Send(sendDataA.getBytes("GBK"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置code128下,条形码注释字体起始
	 *
	 * @param fontName
	 *            :字体
	 * @param fontSize
	 *            :字体放大倍数
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSCPCLSetCode128AnnotationBegin(int fontName, int fontSize) {
		// Turns on the annotation for the following barcodes with the given font and size; the
		// last field is always 5. DSCPCLSetCode128AnnotationEnd turns it off again.
		String sendDataA = "BARCODE-TEXT" + " " + fontName + " " + fontSize
				+ " 5\r\n";

		try {
			return Print_Send(sendDataA.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置code128下,条形码注释字体结束
	 *
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSCPCLSetCode128AnnotationEnd() {
		String sendData = "BARCODE-TEXT OFF\r\n";
		try {
			return Print_Send(sendData.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印pdf417码
	 *
	 * @param xDotsPos
	 *            :X轴起始坐标
	 * @param yDotsPos
	 *            :Y轴起始坐标
	 * @param XDn
	 *            :数据宽度
	 * @param YDn
	 *            :数据高度
	 * @param Cn
	 *            :数据列数
	 * @param errorLev
	 *            :纠错等级
	 * @param direction
	 *            :打印方向:0->水平方向;其它->垂直方向
	 * @param data
	 *            :需要打印的数据
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSCPCLPrintpdf417(int xDotsPos, int yDotsPos, int XDn,
			int YDn, int Cn, int errorLev, int direction, String data) {
		String sendDataA = "";
		if (direction == 0) {
			// One send carries the header line (position, XD and YD module sizes, column count C
			// and level S), the data on its own line, and ENDPDF to close the block. Direction 0
			// uses B; any other value uses VB.
			sendDataA = "B PDF-417" + " " + xDotsPos + " " + yDotsPos + " XD "
					+ XDn + " YD " + YDn + " C " + Cn + " S " + errorLev + ""
					+ "\r\n";

		} else {
			sendDataA = "VB PDF-417" + " " + xDotsPos + " " + yDotsPos + " XD "
					+ XDn + " YD " + YDn + " C " + Cn + " S " + errorLev + ""
					+ "\r\n";

		}
		sendDataA += data + "\r\n" + "ENDPDF\r\n";
		try {
			return Print_Send(sendDataA.getBytes("GBK"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 打印直线
	 *
	 * @param xStart
	 *            :X轴起始坐标
	 * @param yStart
	 *            :Y轴起始坐标
	 * @param xEnd
	 *            :X轴结束坐标
	 * @param yEnd
	 *            :Y轴结束坐标
	 * @param lineThick
	 *            :直线厚度
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSCPCLPrintLine(int xStart, int yStart, int xEnd, int yEnd,
			int lineThick) {
		// Coordinates are sent as given, in dots, with no range check.
		String sendDataA = "LINE" + " " + xStart + " " + yStart + " " + xEnd
				+ " " + yEnd + " " + lineThick + "\r\n";

		try {
			return Print_Send(sendDataA.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 单张打印完成时的最后命令
	 *
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSCPCLLabelEnd() {
		// Closes the label opened by DSCPCLLabelBegin; FORM and PRINT go out in a single send.
		String senddata = "FORM\r\n" + "PRINT\r\n";
		try {
			return Print_Send(senddata.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// #--------------CPCL打印机指令结束--------------#

	// =========================================================================================

	/*
	 * ---------zpl指令集--------- 语言：java
	 */
	OutputStream os = null;
	/**
	 * os and bos hold the debug copy written by _print_Send. initFile opens them and closeFile
	 * closes and nulls them; while they are null, the write in _print_Send fails silently.
	 */
	BufferedOutputStream bos = null;

	/**
	 * Opens printdata.txt on external storage for the debug copy. An existing file is deleted and
	 * recreated, and FileOutputStream creates the file when it is absent. Errors are swallowed and
	 * leave the streams null.
	 */
	public void initFile() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/printdata.txt");
		if (file.exists()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			os = new FileOutputStream(file);
			bos = new BufferedOutputStream(os);
		} catch (Exception e) {
			e.toString();
		}

	}

	/**
	 * Does nothing when bos is null; otherwise closes both streams and nulls them, so a later
	 * initFile starts fresh.
	 */
	public void closeFile() {
		if (bos == null)
			return;
		try {
			bos.close();
			os.close();
			bos = null;
			os = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sender for the DSZPL methods. Each array is first written to bos; before initFile or after
	 * closeFile bos is null, the write throws, and the empty catch swallows the exception, so
	 * printing continues. It then dispatches like dp581Print_Send, without the kanji prefix.
	 */
	private boolean _print_Send(byte[] out) {
		// -------------------------------------
		try {
			bos.write(out);
		} catch (Exception e) {
		}

		// -------------------------------------
		boolean res;
		res = false;
		if (cdevice == 0) {// 0是USB
			res = mUsb.DSPrint(out, out.length);
			return res;
		} else if (cdevice == 1) {// 1是蓝牙
			boolean temp = bt.BT_Send(out);
			BT_done();
			return temp;
		} else if (cdevice == 2) {// wifi
			res = mWifiAdmin.WFSend(out);
			return res;
		}
		return false;
	}

	/**
	 * 设置纸张偏移
	 *
	 * @param dPaperWidth
	 *            单位inch
	 * @return
	 */
	public boolean DSZPLSetPaperOffset(double dPaperWidth) {
		// 0.1 inch gives 20 dots, sent as ^LS20.
		int dWidth = (int) (dPaperWidth * 203);
		String strSend = "^LS" + dWidth;
		return _print_Send(strSend.getBytes());
	}

	/** 保持背景透明，并实现图标旋转 **/
	private Bitmap createMatrixImage(Bitmap bitmap, int post) {
		// Rotates by post degrees without filtering; a 90- or 270-degree turn swaps width and
		// height. Callers pass 90 times direction.
		Matrix mt = new Matrix();
		mt.postRotate(post);// 旋转post度
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mt, false);
	}

	/**
	 * Renders the text with an Android typeface into a bitmap, rotates it by the stored direction,
	 * packs it to one bit per pixel, downloads it as a ZPL graphic and then places that graphic,
	 * so any font Android can draw ends up on the label.
	 */
	public boolean DSZPLPrintTextLine(double horizontal, double vertical,
			Typeface fontface, boolean bold, int size, String text) {
		// 坐标换算成点
		int iXPos = (int) (horizontal * 203);
		int iYPos = (int) (vertical * 203);
		// Both positions must stay within 0-32000 dots; 0.5 inch gives 101.
		if (iXPos < 0 || iXPos > 32000 || iYPos < 0 || iYPos > 32000) {
			return false;
		}

		// The canvas size is estimated at size pixels per character by size + 5 rows: AB at size
		// 24 gives 48x29.
		int width = text.length() * size;
		int height = size + 5;

		Bitmap bitmap = null;
		Canvas canvas = null;
		Paint paint = null;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setTextSize(size);
		Typeface font = null;
		if (fontface == null) {
			fontface = Typeface.DEFAULT;
		}
		if (bold) {
			font = Typeface.create(fontface, Typeface.BOLD);
		} else {
			font = Typeface.create(fontface, Typeface.NORMAL);
		}
		paint.setTypeface(font);
		// drawText takes a baseline, so y = size leaves the last 5 rows of the canvas below the
		// baseline.
		canvas.drawText(text, 0, size, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();// 存储
		// Uses the direction stored by DSZPLSetDirection or DSSetDirection; a quarter turn swaps
		// the dimensions, so 48x29 becomes 29x48.
		bitmap = createMatrixImage(bitmap, 90 * direction);

		width = bitmap.getWidth();
		height = bitmap.getHeight();

		// Width is padded to a multiple of 8 as in the other packers: 29 becomes 32.
		if (width % 8 != 0) {
			width = (width / 8 + 1) * 8;
		}
		int gray = 0;
		int index = 0;
		int col1 = 0;
		int col2 = 0;
		int col3 = 0;
		int col4 = 0;
		int col5 = 0;
		int col6 = 0;
		int col7 = 0;
		byte[] picData = new byte[width * height / 8];

		// wTemp is the real width of the rotated bitmap and is used to blank the padding. For
		// direction 0 or 2 it is the drawn width; for 1 or 3 it is the drawn height, size + 5.
		int wTemp = 0;
		if (direction == 0 || direction == 2) {
			wTemp = text.length() * size;
		} else {
			wTemp = size + 5;
		}
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j = j + 8) {
				if (j == width - 8) {
					if (j + 1 >= wTemp) {
						col1 = 0;
					} else {
						// Any pixel that is not exactly 0 prints, so anti-aliased edges with
						// partial alpha become dots, while untouched canvas pixels are 0 and stay
						// blank.
						col1 = (bitmap.getPixel(j + 1, i) == 0) ? 0 : 1;
					}
					if (j + 2 >= wTemp) {
						col2 = 0;
					} else {
						col2 = (bitmap.getPixel(j + 2, i) == 0) ? 0 : 1;
					}
					if (j + 3 >= wTemp) {
						col3 = 0;
					} else {
						col3 = (bitmap.getPixel(j + 3, i) == 0) ? 0 : 1;
					}
					if (j + 4 >= wTemp) {
						col4 = 0;
					} else {
						col4 = (bitmap.getPixel(j + 4, i) == 0) ? 0 : 1;
					}
					if (j + 5 >= wTemp) {
						col5 = 0;
					} else {
						col5 = (bitmap.getPixel(j + 5, i) == 0) ? 0 : 1;
					}
					if (j + 6 >= wTemp) {
						col6 = 0;
					} else {
						col6 = (bitmap.getPixel(j + 6, i) == 0) ? 0 : 1;
					}
					if (j + 7 >= wTemp) {
						col7 = 0;
					} else {
						col7 = (bitmap.getPixel(j + 7, i) == 0) ? 0 : 1;
					}
					gray = (((bitmap.getPixel(j, i) == 0) ? 0 : 1) << 7
							| col1 << 6 | col2 << 5 | col3 << 4 | col4 << 3
							| col5 << 2 | col6 << 1 | col7);
				} else {
					gray = (((bitmap.getPixel(j, i) == 0) ? 0 : 1) << 7
							| ((bitmap.getPixel(j + 1, i) == 0) ? 0 : 1) << 6
							| ((bitmap.getPixel(j + 2, i) == 0) ? 0 : 1) << 5
							| ((bitmap.getPixel(j + 3, i) == 0) ? 0 : 1) << 4
							| ((bitmap.getPixel(j + 4, i) == 0) ? 0 : 1) << 3
							| ((bitmap.getPixel(j + 5, i) == 0) ? 0 : 1) << 2
							| ((bitmap.getPixel(j + 6, i) == 0) ? 0 : 1) << 1 | ((bitmap
							.getPixel(j + 7, i) == 0) ? 0 : 1));
				}
				picData[index++] = (byte) gray;
			}
		}

		// Example: 32 wide by 48 high gives 192 bytes in total and 4 per row, sent as
		// ~DGR:IMG.GRF,192,4, followed by the encoded data.
		int iBytesAll = height * width / 8;
		int iBytesPerRow = width / 8;
		// The graphic is always stored under the same name, so each call replaces the previous
		// one. sendData2 recalls it at the field origin, which is why the three sends must stay in
		// this order.
		String sendData1 = "~DGR:IMG.GRF," + iBytesAll + "," + iBytesPerRow + ",";
		String sendData2 = "^FO" + iXPos + "," + iYPos + "^XGR:IMG.GRF,1,1^FS";
		boolean res1 = _print_Send(sendData1.getBytes());
		boolean res2 = false;
		try {
			// The bitmap bytes pass through Z64coder.encode before sending. An IOException makes
			// res2 false, but the recall is still sent.
			res2 = _print_Send(Z64coder.encode(picData, 0, picData.length));
		} catch (IOException e) {
			System.out.println(e.toString());
			res2 = false;
		}
		boolean res3 = _print_Send(sendData2.getBytes());
		if (res1 && res2 && res3)
			return true;
		return false;
	}

	/**
	 * Set Paper Length
	 *
	 * @param dPageLen
	 *            , 打印纸张的长度
	 * @return
	 */
	public boolean DSZPLSetPageLength(double dPageLen) {
		int leng = (int) (dPageLen * 203);
		// Length must be 1-4466 dots, which is up to 22 inches: 6 inches give 1218, sent as
		// ^LL1218.
		if (leng > 4466 || leng < 1)
			return false;
		String senddata = "^LL" + leng + "";
		return _print_Send(senddata.getBytes());
	}

	/***
	 * 设置打印方向
	 *
	 * @param dir
	 *            0 正常 1 顺时针旋转90度 2 顺时针旋转180度 3 顺时针旋转270度
	 * @return
	 */
	public boolean DSZPLSetDirection(int dir) {
		// Maps 0-3 to ^FWN, ^FWR, ^FWI and ^FWB and stores direction, which later rotates bitmaps
		// in DSZPLPrintTextLine and DSPrintDrawImage. Any other value falls back to 0.
		String str = "";
		switch (dir) {
			case 0:
				str = "^FWN";
				direction = 0;
				break;
			case 1:
				str = "^FWR";
				direction = 1;
				break;
			case 2:
				str = "^FWI";
				direction = 2;
				break;
			case 3:
				str = "^FWB";
				direction = 3;
				break;
			default:
				str = "^FWN";
				direction = 0;
				break;
		}
		try {
			return _print_Send(str.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 打印文本
	 *
	 * @return
	 */
	public boolean DSZPLPrintText(int darkness, double horizontal,
			double vertical, double height, double width, String text) {
		String darknessText = "";
		String dotx = "";
		String doty = "";
		String fontHeight = "";
		String fontWidth = "";
		// Darkness 0-9 is zero-padded to two digits and 10-30 is used as is, so 5 becomes 05;
		// anything else returns false.
		if (darkness >= 0 && darkness <= 9) {
			darknessText = "0" + darkness;
		} else if (darkness >= 10 && darkness <= 30) {
			darknessText = darkness + "";
		} else {
			return false;
		}

		if ((int) (horizontal * 203) < 0 || (int) (horizontal * 203) > 32000
				|| (int) (vertical * 203) < 0
				|| (int) (vertical * 203) > 32000) {
			return false;
		}
		dotx = ((int) (horizontal * 203)) + "";
		doty = ((int) (vertical * 203)) + "";

		// Height and width multipliers must be 1-20. Font dots are 12 per unit, 12 + 12*(n-1), so
		// 1 gives 12, 2 gives 24 and 1.5 gives 18.
		if (height < 1 || height > 20 || width < 1 || width > 20) {
			return false;
		}
		fontHeight = ((int) (12 + 12 * (height - 1))) + "";
		fontWidth = ((int) (12 + 12 * (width - 1))) + "";
		// ^ and ~ start ZPL commands, so they are removed from the text rather than escaped.
		String str = text.replace("^", "");
		text = str.replace("~", "");
		// Example: darkness 5 at 0.5 and 1 inch, size 1 by 1, text Hi gives
		// ~SD05^FO101,203^A0N,12,12^FDHi^FS.
		String senddata = "~SD" + darknessText + "^FO" + dotx + "," + doty + "^A0N," + fontHeight + ","
				+ fontWidth + "^FD" + text + "^FS";
		try {
			return _print_Send(senddata.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 设置默认条码
	 *
	 * @param narrowBarWidth
	 *            条码中最窄单元的宽度，范围为1-10
	 * @param widthRatio
	 *            范围为2.0-3.0，增量为0.1
	 * @return
	 */
	public boolean DSZPLSetBarcodeDefaults(int narrowBarWidth,
			double widthRatio) {
		// DecimalFormat with pattern #.0 keeps one decimal and uses its default half-even
		// rounding: 2.5 stays 2.5, 3 becomes 3.0 and 2.25 becomes 2.2. The third field is always
		// 10, and narrowBarWidth is not range-checked.
		DecimalFormat df = new DecimalFormat("#.0");// 保留一位小数
		String str = df.format(widthRatio);
		// 条码高度固定为10
		String sendData = "^BY" + narrowBarWidth + "," + str + "," + 10;
		try {
			return _print_Send(sendData.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Print one dimension Barcode,use default rotation!!!
	 *
	 * @return
	 */
	public boolean DSZPLPrintCode128(int darkness, double horizontal,
			double vertical, double height, int heightHumanRead,
			int widthHumanRead, boolean flagHumanRead, boolean posHumanRead,
			String content) {
		String darknessText = "";
		String dotx = "";
		String doty = "";
		String fontHeight = "";
		String fontWidth = "";
		String barHeight = "";
		String printLine = "";
		String lineAbove = "";
		if (darkness >= 0 && darkness <= 9) {
			darknessText = "0" + darkness;
		} else if (darkness >= 10 && darkness <= 30) {
			darknessText = darkness + "";
		} else {
			return false;
		}

		if ((int) (horizontal * 203) < 0 || (int) (horizontal * 203) > 32000
				|| (int) (vertical * 203) < 0
				|| (int) (vertical * 203) > 32000) {
			return false;
		}
		dotx = ((int) (horizontal * 203)) + "";
		doty = ((int) (vertical * 203)) + "";

		// Interpretation font height must be 0-9 and width 0-10. Each size step adds 24 dots to a
		// base of 12, so 1 gives 12 and 2 gives 36. If either value is 0, the ^A0N font field is
		// left out below.
		if (heightHumanRead < 0 || heightHumanRead >= 10
				|| widthHumanRead < 0 || widthHumanRead > 10) {
			return false;
		}
		fontHeight = (12 + 24 * (heightHumanRead - 1)) + "";
		fontWidth = (12 + 24 * (widthHumanRead - 1)) + "";

		// Bar height must be 1-32000 dots; 0.5 inch gives 101.
		if ((int) (height * 203) < 1 || (int) (height * 203) > 32000) {
			return false;
		}
		barHeight = ((int) (height * 203)) + "";

		// flagHumanRead becomes Y or N for printing the interpretation line, and posHumanRead
		// becomes Y or N for placing it above the bars.
		if (flagHumanRead == true) {
			printLine = "Y";
		} else if (flagHumanRead == false) {
			printLine = "N";
		} else {
			return false;
		}

		if (posHumanRead == true) {
			lineAbove = "Y";
		} else if (posHumanRead == false) {
			lineAbove = "N";
		} else {
			return false;
		}
		String senddata = "";
		if (heightHumanRead > 0 && widthHumanRead > 0) {
			senddata = "~SD" + darknessText + "^FO" + dotx + "," + doty + "^A0N," + fontHeight + ","
					+ fontWidth + "^BCN," + barHeight + "," + printLine + "," + lineAbove + "^FD" + content
					+ "^FS";
		} else {
			senddata = "~SD" + darknessText + "^FO" + dotx + "," + doty + "^BCN," + barHeight + ","
					+ printLine + "," + lineAbove + "^FD" + content + "^FS";
		}

		try {
			return _print_Send(senddata.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 打印水平线
	 *
	 * @return
	 */
	public boolean DSZPLPrintHLine(double horizontal, double vertical,
			double length, double thickness) {
		int dotx = (int) (horizontal * 203);
		int doty = (int) (vertical * 203);
		int dotlen = (int) (length * 203);
		int dotthick = (int) (thickness * 203);

		if (dotx < 0 || dotx > 32000 || doty < 0 || doty > 32000 || dotlen < 1
				|| dotlen > 32000 || dotthick < 1 || dotthick > 32000) {
			return false;
		}

		// ^GB with height 0 draws a horizontal line dotlen long and dotthick thick: 2 inches long
		// and 0.02 inch thick give ^GB406,0,4. Length and thickness must each convert to at least
		// 1 dot.
		String senddata = "^FO" + dotx + "," + doty + "^GB" + dotlen + ",0,"
				+ dotthick + "^FS";
		try {
			return _print_Send(senddata.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean DSZPLPrintVLine(double horizontal, double vertical,
			double length, double thickness) {
		int dotx = (int) (horizontal * 203);
		int doty = (int) (vertical * 203);
		int dotlen = (int) (length * 203);
		int dotthick = (int) (thickness * 203);

		if (dotx < 0 || dotx > 32000 || doty < 0 || doty > 32000 || dotlen < 1
				|| dotlen > 32000 || dotthick < 1 || dotthick > 32000) {
			return false;
		}

		// Width 0 with height dotlen gives a vertical line; the ranges are the same as in
		// DSZPLPrintHLine.
		String senddata = "^FO" + dotx + "," + doty + "^GB0," + dotlen + ","
				+ dotthick + "^FS";
		try {
			return _print_Send(senddata.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 打印QR码
	 *
	 * @param correctLevel
	 *            纠错等级: H, Q, M, L
	 * @return
	 */
	public boolean DSZPLPrintQRCode(int darkness, double horizontal,
			double vertical, char correctLevel, String content) {
		int dotx = (int) (horizontal * 203);
		int doty = (int) (vertical * 203);

		if (dotx < 0 || dotx > 32000 || doty < 0 || doty > 32000)
			return false;

		// Darkness is checked against 0-30 but, unlike the text methods, not zero-padded, so 5 is
		// sent as ~SD5.
		if (darkness < 0 || darkness > 30) {
			return false;
		}
		if (correctLevel != 'H' && correctLevel != 'Q' && correctLevel != 'M'
				&& correctLevel != 'L') {
			return false;
		}
		String str = content.replace("^", "");
		String temp = str.replace("~", "");
		// The level character and A come before the data in ^FD: level M with content abc gives
		// ^FDMA,abc^FS. ^ and ~ are stripped from the content first.
		String senddata = "~SD" + darkness + "^FO" + dotx + "," + doty + "^BQN,2,5^FD"
				+ correctLevel + "A," + temp + "^FS";
		try {
			return _print_Send(senddata.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/***
	 * 获取路径下图形
	 *
	 * @param path
	 * @return
	 */
	public Bitmap DSGetBitmap(String path) {
		// Returns null when decoding fails or throws.
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {

		}
		return null;

	}

	/***
	 * 在指定位置打印图片，图片先绘制到白色背景上
	 * @param horizontal 水平坐标
	 * @param vertical 垂直坐标
	 * @param bitmap 待打印图片
	 * @param paperWidth 纸宽，单位inch
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSZPLPrintImage(double horizontal, double vertical,
								   Bitmap bitmap, double paperWidth) {
		// A fully transparent pixel reads as 0 and would count as dark, so the mutable copy is
		// painted white and the original is drawn over it. This turns transparent areas white
		// before _ZPLPrintImage converts the image.
		Bitmap outB = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(outB);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return _ZPLPrintImage(horizontal, vertical, outB, paperWidth);
	}

	/**
	 * Same scaling, width padding and luminance packing as DSPrintPicture, but all rows are
	 * collected into one array and downloaded as a ZPL graphic; the height is not padded.
	 */
	private boolean _ZPLPrintImage(double horizontal, double vertical,
								   Bitmap bitmap, double paperWidth) {
		int xpos = (int) (horizontal * 203);
		int ypos = (int) (vertical * 203);
		int width = bitmap.getWidth(); // 图片宽度
		int height = bitmap.getHeight(); // 图片高度
		double paperW = 203 * paperWidth;
		if (width > paperW) {
			//按比例缩放图片大小
			float scale = (float) (paperW / width);
			System.out.println("width=" + width + ";paperW=" + paperW
					+ ";scale=" + scale);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		int temp = width;
		if (width % 8 != 0) {
			width = (width / 8 + 1) * 8;
		}
		int gray = 0;
		int index = 0;
		int col0 = 0;
		int col1 = 0;
		int col2 = 0;
		int col3 = 0;
		int col4 = 0;
		int col5 = 0;
		int col6 = 0;
		int col7 = 0;

		int red = 0;
		int green = 0;
		int blue = 0;
		// width*height/8 is exact because width is a multiple of 8: 304x100 gives 3800 bytes.
		byte[] picData = new byte[width * height / 8];
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j = j + 8) {
				if (j == width - 8) {
					if (j + 1 >= temp) {
						col1 = 0;
					} else {
						col1 = bitmap.getPixel(j + 1, i);
						red = (col1 & 0x00ff0000) >> 16;
						green = (col1 & 0x0000ff00) >> 8;
						blue = ((col1 & 0x000000ff));

						col1 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col1 < picThreshold) {
							col1 = 1;
						} else {
							col1 = 0;
						}
					}
					if (j + 2 >= temp) {
						col2 = 0;
					} else {
						col2 = bitmap.getPixel(j + 2, i);
						red = (col2 & 0x00ff0000) >> 16;
						green = (col2 & 0x0000ff00) >> 8;
						blue = ((col2 & 0x000000ff));
						col2 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col2 < picThreshold) {
							col2 = 1;
						} else {
							col2 = 0;
						}
					}
					if (j + 3 >= temp) {
						col3 = 0;
					} else {
						col3 = bitmap.getPixel(j + 3, i);
						red = (col3 & 0x00ff0000) >> 16;
						green = (col3 & 0x0000ff00) >> 8;
						blue = ((col3 & 0x000000ff));
						col3 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col3 < picThreshold) {
							col3 = 1;
						} else {
							col3 = 0;
						}
					}
					if (j + 4 >= temp) {
						col4 = 0;
					} else {
						col4 = bitmap.getPixel(j + 4, i);
						red = (col4 & 0x00ff0000) >> 16;
						green = (col4 & 0x0000ff00) >> 8;
						blue = ((col4 & 0x000000ff));
						col4 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col4 < picThreshold) {
							col4 = 1;
						} else {
							col4 = 0;
						}
					}
					if (j + 5 >= temp) {
						col5 = 0;
					} else {
						col5 = bitmap.getPixel(j + 5, i);
						red = (col5 & 0x00ff0000) >> 16;
						green = (col5 & 0x0000ff00) >> 8;
						blue = ((col5 & 0x000000ff));
						col5 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col5 < picThreshold) {
							col5 = 1;
						} else {
							col5 = 0;
						}
					}
					if (j + 6 >= temp) {
						col6 = 0;
					} else {
						col6 = bitmap.getPixel(j + 6, i);
						red = (col6 & 0x00ff0000) >> 16;
						green = (col6 & 0x0000ff00) >> 8;
						blue = ((col6 & 0x000000ff));
						col6 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col6 < picThreshold) {
							col6 = 1;
						} else {
							col6 = 0;
						}
					}
					if (j + 7 >= temp) {
						col7 = 0;
					} else {
						col7 = bitmap.getPixel(j + 7, i);
						red = (col7 & 0x00ff0000) >> 16;
						green = (col7 & 0x0000ff00) >> 8;
						blue = ((col7 & 0x000000ff));
						col7 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
						if (col7 < picThreshold) {
							col7 = 1;
						} else {
							col7 = 0;
						}
					}
					col0 = bitmap.getPixel(j, i);
					red = (col0 & 0x00ff0000) >> 16;
					green = (col0 & 0x0000ff00) >> 8;
					blue = ((col0 & 0x000000ff));
					col0 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col0 < picThreshold) {
						col0 = 1;
					} else {
						col0 = 0;
					}

					gray = ((col0 << 7) | (col1 << 6) | (col2 << 5)
							| (col3 << 4) | (col4 << 3) | (col5 << 2)
							| (col6 << 1) | col7);
				} else {
					col0 = bitmap.getPixel(j, i);
					red = (col0 & 0x00ff0000) >> 16;
					green = (col0 & 0x0000ff00) >> 8;
					blue = ((col0 & 0x000000ff));
					col0 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col0 < picThreshold) {
						col0 = 1;
					} else {
						col0 = 0;
					}

					col1 = bitmap.getPixel(j + 1, i);
					red = (col1 & 0x00ff0000) >> 16;
					green = (col1 & 0x0000ff00) >> 8;
					blue = ((col1 & 0x000000ff));
					col1 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col1 < picThreshold) {
						col1 = 1;
					} else {
						col1 = 0;
					}

					col2 = bitmap.getPixel(j + 2, i);
					red = (col2 & 0x00ff0000) >> 16;
					green = (col2 & 0x0000ff00) >> 8;
					blue = ((col2 & 0x000000ff));
					col2 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col2 < picThreshold) {
						col2 = 1;
					} else {
						col2 = 0;
					}

					col3 = bitmap.getPixel(j + 3, i);
					red = (col3 & 0x00ff0000) >> 16;
					green = (col3 & 0x0000ff00) >> 8;
					blue = ((col3 & 0x000000ff));
					col3 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col3 < picThreshold) {
						col3 = 1;
					} else {
						col3 = 0;
					}

					col4 = bitmap.getPixel(j + 4, i);
					red = (col4 & 0x00ff0000) >> 16;
					green = (col4 & 0x0000ff00) >> 8;
					blue = ((col4 & 0x000000ff));
					col4 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col4 < picThreshold) {
						col4 = 1;
					} else {
						col4 = 0;
					}

					col5 = bitmap.getPixel(j + 5, i);
					red = (col5 & 0x00ff0000) >> 16;
					green = (col5 & 0x0000ff00) >> 8;
					blue = ((col5 & 0x000000ff));
					col5 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col5 < picThreshold) {
						col5 = 1;
					} else {
						col5 = 0;
					}

					col6 = bitmap.getPixel(j + 6, i);
					red = (col6 & 0x00ff0000) >> 16;
					green = (col6 & 0x0000ff00) >> 8;
					blue = ((col6 & 0x000000ff));
					col6 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col6 < picThreshold) {
						col6 = 1;
					} else {
						col6 = 0;
					}

					col7 = bitmap.getPixel(j + 7, i);
					red = (col7 & 0x00ff0000) >> 16;
					green = (col7 & 0x0000ff00) >> 8;
					blue = ((col7 & 0x000000ff));
					col7 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
					if (col7 < picThreshold) {
						col7 = 1;
					} else {
						col7 = 0;
					}

					gray = ((col0 << 7) | (col1 << 6) | (col2 << 5)
							| (col3 << 4) | (col4 << 3) | (col5 << 2)
							| (col6 << 1) | col7);
				}
				picData[index++] = (byte) gray;
			}
		}
		// Total bytes and bytes per row, for example 3800 and 38 for a 304x100 image; the recall
		// after the data places the graphic at xpos, ypos.
		String sendData1 = "~DGR:IMG.GRF," + height * width / 8 + "," + width / 8 + ","; // 总字节数,每行字节数
		String sendData2 = "^FO" + xpos + "," + ypos + "^XGR:IMG.GRF,1,1^FS"; // 打印位置
		boolean res1 = _print_Send(sendData1.getBytes());
		boolean res2 = false;
		try {
			res2 = _print_Send(Z64coder.encode(picData, 0, picData.length));
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean res3 = _print_Send(sendData2.getBytes());
		if (res1 && res2 && res3)
			return true;
		return false;
	}

	/**
	 * Start print Label
	 *
	 * @return
	 */
	public boolean DSZPLLabelStart() {
		// ^XA opens a label; all DSZPL element calls belong between this and DSZPLLabelEnd.
		String senddata = "^XA";
		return _print_Send(senddata.getBytes());
	}

	/**
	 * End print Label
	 *
	 * @return
	 */
	public boolean DSZPLLabelEnd() {
		String senddata = "^XZ";
		return _print_Send(senddata.getBytes());
	}

	/**
	 * Reverse Print
	 *
	 * @param upsideDown
	 *            true为颠倒打印
	 * @return
	 */
	public boolean DSZPLSetUpsideDown(boolean upsideDown) {
		byte[] send;
		try {
			// ^POI prints the label inverted and ^PON prints it normally.
			if (upsideDown) {
				send = "^POI".getBytes("GBK");
			} else {
				send = "^PON".getBytes("GBK");
			}
			return _print_Send(send);
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.toString());
		}
		return false;
	}

	/**
	 * Off-screen page shared by the DSDraw methods together with canvas and paint below.
	 * DSDrawBegin sets all three, and DSDrawEnd hands the bitmap back and clears them.
	 */
	Bitmap bitmap = null;
	Canvas canvas = null;
	Paint paint = null;
	/**
	 * Last typeface chosen by DSSetDrawTextStyle; paint keeps using it until it is changed again.
	 */
	Typeface font = null;

	/**
	 * 开始绘图
	 *
	 * @param width
	 *            :页面宽度
	 * @param height
	 *            :页面高度
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSDrawBegin(int width, int height) {
		// 建立画布
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// 创建画布
		canvas = new Canvas(bitmap);
		// 设置画笔
		paint = new Paint();

		// Always returns true; calling again discards any page in progress, because all three
		// fields are reassigned.
		return true;
	}

	/**
	 * 得到指定文本的绘制宽度
	 *
	 * @param fontsize
	 *            :绘制文本字体大小
	 * @param textdata
	 *            :绘制文本
	 * @return 返回绘制文本的所占用宽度
	 */
	public int DSGetDrawTextWidth(int fontsize, String textdata) {
		// 字体大小乘以字符数，额外加10个像素
		return fontsize * textdata.length() + 10;
	}

	/**
	 * 设置画笔风格
	 *
	 * @param fontsize
	 *            :绘制文本字体大小
	 * @param bold
	 *            :加粗
	 * @param italic
	 *            : 斜体
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSSetDrawTextStyle(int fontsize, boolean bold, boolean italic) {

		// Every drawing method needs DSDrawBegin first and returns false while no page exists,
		// including after DSDrawEnd.
		if (bitmap == null || canvas == null || paint == null) {
			return false;
		}

		// bold and italic choose among the four styles of the default typeface family.
		if (!bold && !italic) {
			font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		} else if (bold && !italic) {
			font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		} else if (!bold && italic) {
			font = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
		} else {
			font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
		}

		paint.setTextSize(fontsize);
		paint.setTypeface(font);

		return true;
	}

	/**
	 * 绘制文本
	 *
	 * @param xpos
	 *            :文本横坐标
	 * @param ypos
	 *            :文本纵坐标
	 * @param printstr
	 *            :绘制文本
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSDrawText(int xpos, int ypos, String printstr) {

		// ypos is treated as the top of the text: the baseline passed to drawText is ypos plus the
		// text size, so 24-pixel text at y 10 sits on baseline 34.
		if (bitmap == null || canvas == null || paint == null) {
			return false;
		}

		// 创建字符串
		canvas.drawText(printstr, xpos, ypos + paint.getTextSize(), paint);

		return true;
	}

	/**
	 * 绘制直线
	 *
	 * @param xStart
	 *            :X轴起始坐标
	 * @param yStart
	 *            :Y轴起始坐标
	 * @param xEnd
	 *            :X轴结束坐标
	 * @param yEnd
	 *            :Y轴结束坐标
	 * @param lineThick
	 *            :直线厚度
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSDrawLine(int xStart, int yStart, int xEnd, int yEnd,
							  int lineThick) {

		if (bitmap == null || canvas == null || paint == null) {
			return false;
		}

		// The stroke width stays set on the shared paint after this call.
		paint.setStrokeWidth(lineThick);

		canvas.drawLine(xStart, yStart, xEnd, yEnd, paint);

		return true;
	}

	/**
	 * 绘制图片
	 *
	 * @param xpos
	 *            :X轴起始坐标
	 * @param ypos
	 *            :Y轴起始坐标
	 * @param image
	 *            :图片信息
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSDrawImage(int xpos, int ypos, Bitmap image) {

		if (bitmap == null || canvas == null || paint == null) {
			return false;
		}

		// Reduces a copy of the image to two values before drawing: gray of 150 or less becomes
		// opaque black and everything else becomes fully transparent, so the page shows through.
		// The cutoff is fixed at 150 and ignores picThreshold.
		int w = image.getWidth();
		int h = image.getHeight();
		Bitmap binarymap = image.copy(Bitmap.Config.ARGB_8888, true);

		int col = 0; // 像素点颜色
		int red, green, blue; // 单像素三原色
		int gray;
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				col = binarymap.getPixel(i, j);
				// 获得原始像素的rgb值
				red = (col & 0x00ff0000) >> 16;
				green = (col & 0x0000ff00) >> 8;
				blue = ((col & 0x000000ff));
				// RGB 120,120,120 gives gray 120 and turns black; 200,200,200 gives 200 and turns
				// transparent.
				gray = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
				// 重新设置新的灰度值，暗色变黑，其余变透明
				if (gray <= 150) {
					gray = Color.BLACK;
				} else {
					gray = 0;
				}
				binarymap.setPixel(i, j, gray);
			}
		}

		canvas.drawBitmap(binarymap, xpos, ypos, paint);

		return true;
	}

	/**
	 * 绘制条形码
	 *
	 * @param xpos
	 *            :X轴起始坐标
	 * @param ypos
	 *            :Y轴起始坐标
	 * @param codeType
	 *            :0:CODE_128 1:CODE_39 2:CODE_93 3:QR_CODE 4:DATA_MATRIX
	 *            5:EAN_13 6:EAN_8 7:MAXICODE 8:PDF_417 其它:CODE_128
	 * @param codeW
	 *            :条形码宽度
	 * @param codeH
	 *            :条形码高度
	 * @param strdata
	 *            ：打印内容信息
	 * @return 打印完成后回复true,否则回复false
	 */
	public boolean DSDrawBarCode(int xpos, int ypos, int codeType, int codeW,
								 int codeH, String strdata) {

		if (bitmap == null || canvas == null || paint == null) {
			return false;
		}

		@SuppressWarnings("rawtypes")
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Content is encoded as UTF-8, and the margin is 0 so the code starts exactly at xpos,
		// ypos.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 0);

		try {
			BarcodeFormat bFormat = null;
			// codeType 0-8 selects the format; any other value falls back to CODE_128.
			switch (codeType) {
				case 0:
					bFormat = BarcodeFormat.CODE_128;
					break;
				case 1:
					bFormat = BarcodeFormat.CODE_39;
					break;
				case 2:
					bFormat = BarcodeFormat.CODE_93;
					break;
				case 3:
					bFormat = BarcodeFormat.QR_CODE;
					break;
				case 4:
					bFormat = BarcodeFormat.DATA_MATRIX;
					break;
				case 5:
					bFormat = BarcodeFormat.EAN_13;
					break;
				case 6:
					bFormat = BarcodeFormat.EAN_8;
					break;
				case 7:
					bFormat = BarcodeFormat.MAXICODE;
					break;
				case 8:
					bFormat = BarcodeFormat.PDF_417;
					break;

				default:
					bFormat = BarcodeFormat.CODE_128;
					break;
			}

			// zxing sizes the matrix from codeW and codeH. Content the chosen format cannot encode
			// throws, and the catch turns that into false.
			BitMatrix matrix = new MultiFormatWriter().encode(strdata, bFormat,
					codeW, codeH, hints);
			// 矩阵中为true的位置写0xff000000，否则保持0
			int width = matrix.getWidth(); // 图片领域的宽度
			int height = matrix.getHeight(); // 图片领域的高度
			int[] pixels = new int[width * height];

			for (int y = 0; y < height; y++) { // 遍历图片领域的高度
				for (int x = 0; x < width; x++) { // 遍历图片领域的宽度
					// Set cells become opaque black and all others stay 0, which is transparent;
					// these are the two values DSPrintDraw1 tells apart.
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}
				}
			}

			Bitmap temp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888); // 设置一个图片空间的大小

			temp.setPixels(pixels, 0, width, 0, 0, width, height); // 把pixels的值设置到bmp空间里

			canvas.drawBitmap(temp, xpos, ypos, paint);

			return true;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 结束加入画布数据
	 *
	 * @return :返回Bitmap格式数据
	 */
	public Bitmap DSDrawEnd() {

		// Returns null when no page is open. Otherwise the bitmap is returned and all three fields
		// are cleared, so further drawing needs a new DSDrawBegin.
		if (bitmap == null || canvas == null || paint == null) {
			return null;
		}

		// 保存画布数据
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 释放画布变量信息
		canvas.restore();
		// 得到画布信息
		Bitmap resImg = bitmap;
		// 释放变量，释放画布数据空间
		bitmap = null;
		canvas = null;
		paint = null;
	
		return resImg;
	}

	/**
	 * Prints a page from DSDrawEnd as banded raster data, like DSPrintPicture2. sendKanjiMode is
	 * cleared first, so no prefix is sent. Only pixels exactly equal to opaque black print; the
	 * transparent background and every other color, including gray anti-aliased text edges, stay
	 * blank.
	 */
	public boolean DSPrintDraw1(Bitmap bitmap, double paperWidth) {
		sendKanjiMode = false;
		int width = bitmap.getWidth();// 图片宽度
		int height = bitmap.getHeight();// 图片高度
		double paperW = 203 * paperWidth;
		if (width > paperW) {
			float scale = (float) (paperW / width);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// The scaled bitmap is also written out by saveBitmap.
			saveBitmap(bitmap);
		}
		int temp = width;
		if (width % 8 != 0) {
			width = (width / 8 + 1) * 8;
		}
		// Height is rounded down to a multiple of 8, as in DSPrintPicture2, so leftover bottom
		// rows are dropped.
		if (height % 8 != 0) {
			height = height / 8 * 8;
		}
		int xL = ((width) / 8) % 256;
		int xH = ((width) / 8) / 256;
		byte[] printHead = { 0x1d, 0x76, 0x30, 0, (byte) xL, (byte) xH, 8, 0 };
		boolean res2 = false;
		int gray = 0;
		int index = 0;
		int col0 = 0;
		int col1 = 0;
		int col2 = 0;
		int col3 = 0;
		int col4 = 0;
		int col5 = 0;
		int col6 = 0;
		int col7 = 0;

		int red = 0;
		int green = 0;
		int blue = 0;

		byte[] rowDatas = new byte[width / 8];
		for (int i = 0; i < height; i++) {
			if (i % 8 == 0){
				Print_Send(printHead);
			}
			for (int j = 0; j < width; j = j + 8) {
				if (j == width - 8) {
					if (j + 1 >= temp) {
						col1 = 0;
					} else {
						col1 = bitmap.getPixel(j + 1, i);
						// Exact comparison with 0xff000000: only fully opaque pure black becomes a
						// dot.
						if (col1 != 0xff000000) {
							col1 = 0;
						} else {
							col1 = 0x01;
						}
					}
					if (j + 2 >= temp) {
						col2 = 0;
					} else {
						col2 = bitmap.getPixel(j + 2, i);
						if (col2 != 0xff000000) {
							col2 = 0;
						} else {
							col2 = 0x01;
						}
					}
					if (j + 3 >= temp) {
						col3 = 0;
					} else {
						col3 = bitmap.getPixel(j + 3, i);
						if (col3 != 0xff000000) {
							col3 = 0;
						} else {
							col3 = 0x01;
						}
					}
					if (j + 4 >= temp) {
						col4 = 0;
					} else {
						col4 = bitmap.getPixel(j + 4, i);
						if (col4 != 0xff000000) {
							col4 = 0;
						} else {
							col4 = 0x01;
						}
					}
					if (j + 5 >= temp) {
						col5 = 0;
					} else {
						col5 = bitmap.getPixel(j + 5, i);
						if (col5 != 0xff000000) {
							col5 = 0;
						} else {
							col5 = 0x01;
						}
					}
					if (j + 6 >= temp) {
						col6 = 0;
					} else {
						col6 = bitmap.getPixel(j + 6, i);
						if (col6 != 0xff000000) {
							col6 = 0;
						} else {
							col6 = 0x01;
						}
					}
					if (j + 7 >= temp) {
						col7 = 0;
					} else {
						col7 = bitmap.getPixel(j + 7, i);
						if (col7 != 0xff000000) {
							col7 = 0;
						} else {
							col7 = 0x01;
						}
					}
					col0 = bitmap.getPixel(j, i);
					if (col0 != 0xff000000) {
						col0 = 0;
					} else {
						col0 = 0x01;
					}

					gray = ((col0 << 7) | (col1 << 6) | (col2 << 5)
							| (col3 << 4) | (col4 << 3) | (col5 << 2)
							| (col6 << 1) | col7);
				} else {
					col0 = bitmap.getPixel(j, i);
					if (col0 != 0xff000000) {
						col0 = 0;
					} else {
						col0 = 0x01;
					}

					col1 = bitmap.getPixel(j + 1, i);
					if (col1 != 0xff000000) {
						col1 = 0;
					} else {
						col1 = 0x01;
					}
					col2 = bitmap.getPixel(j + 2, i);
					if (col2 != 0xff000000) {
						col2 = 0;
					} else {
						col2 = 0x01;
					}
					col3 = bitmap.getPixel(j + 3, i);
					if (col3 != 0xff000000) {
						col3 = 0;
					} else {
						col3 = 0x01;
					}
					col4 = bitmap.getPixel(j + 4, i);
					if (col4 != 0xff000000) {
						col4 = 0;
					} else {
						col4 = 0x01;
					}
					col5 = bitmap.getPixel(j + 5, i);
					if (col5 != 0xff000000) {
						col5 = 0;
					} else {
						col5 = 0x01;
					}
					col6 = bitmap.getPixel(j + 6, i);
					if (col6 != 0xff000000) {
						col6 = 0;
					} else {
						col6 = 0x01;
					}
					col7 = bitmap.getPixel(j + 7, i);
					if (col7 != 0xff000000) {
						col7 = 0;
					} else {
						col7 = 0x01;
					}

					gray = ((col0 << 7) | (col1 << 6) | (col2 << 5)
							| (col3 << 4) | (col4 << 3) | (col5 << 2)
							| (col6 << 1) | (col7));

				}
				rowDatas[index] = (byte) gray;
				index++;
			}
			res2 = Print_Send(rowDatas);
			// After the eighth row of each band, that is after rows 7, 15, 23 and so on, an empty
			// array is sent.
			if (i % 8 == 8 - 1) {
				Print_Send(new byte[] {});
			}
			index = 0;
		}
		byte[] printEnd = { 0x0D, 0x0A };
		boolean res3 = Print_Send(printEnd);
		if (res2 && res3) {
			return true;
		}
		return false;
	}

	/**
	 * 绘画保存图片
	 *
	 * @param bm
	 */
	private void saveBitmap(Bitmap bm) {
		// Deletes any existing file at this path, then writes the bitmap as PNG at quality 90;
		// failures are only printed.
		File f = new File(Environment.getExternalStorageDirectory().toString()
				+"/", "");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打印图片
	 *
	 * @param xdata
	 * @param ydata
	 * @param bmp
	 * @return
	 */
	public boolean DSPrintDrawImage(double xdata, double ydata, Bitmap bmp) {
		// Prints a bitmap in bands 24 dots high as column data. For each band only the columns
		// from the first to the last non-empty one are sent, placed by an absolute and then a
		// relative horizontal move. The bitmap is first rotated by the stored direction.
		bmp = createMatrixImage(bmp, 90 * direction);

		boolean res = false;
		byte[] yindex = { 0x1b, 0x4a, 0x12 };

		// The vertical offset is sent as repeated feeds: ydata 1.5 gives 15 sends of yindex, and
		// any failure stops the method with false.
		for (int i = 0; i < (int) (ydata * 10); i++) {
			res = Print_Send(yindex);
			if (!res)
				return false;
		}

		int WIDTH = bmp.getWidth();
		int HEIGHT = bmp.getHeight();
		// Height is rounded up to a multiple of 24, so 50 becomes 72. The pixel array has the
		// padded size, but getPixels fills only the real rows, so the rest stay 0 and print
		// nothing.
		if (HEIGHT % 24 != 0) {
			HEIGHT = ((HEIGHT + 24) / 24) * 24;
		}
		int solution_line = HEIGHT / 24;
		// Three bytes per column cover the band's 24 rows, with the top row in the highest bit of
		// the first byte.
		byte[] solution_bytes = new byte[WIDTH * 3]; // 每列24点需要3个字节，所以乘以3
		int[] pixels = new int[WIDTH * HEIGHT];
		bmp.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, bmp.getHeight());
		int index = 0;
		byte[] feedline = { 0x1b, 0x4a, 0x18 };

		byte[] xpos_ready = new byte[5];
		xpos_ready[0] = 0x0D;
		xpos_ready[1] = 0x1B;
		xpos_ready[2] = 0x24;
		xpos_ready[3] = (byte) ((int) (xdata * 60) % 256);
		xpos_ready[4] = (byte) ((int) (xdata * 60) / 256);

		byte[] picPos = new byte[4];
		picPos[0] = 0x1b;
		picPos[1] = 0x5c;
		int posIndex = 0;
		int posIndex2 = 0;
		boolean notAllZero = false;

		for (int i = 0; i < solution_line; i++) {
			index = 0;
			posIndex = 0;
			notAllZero = false;

			for (int j = 0; j < WIDTH; j++) {
				// Each bit copies one bit of the pixel's alpha byte (shift by 24, then the mask),
				// so fully opaque pixels set it and fully transparent ones clear it; RGB is not
				// examined.
				solution_bytes[index++] = (byte) ((byte) ((pixels[i * 24 * WIDTH
						+ 0 * WIDTH + j] >> 24) & 0x80)
						| (byte) ((pixels[i * 24 * WIDTH + 1 * WIDTH + j] >> 24) & 0x40)
						| (byte) ((pixels[i * 24 * WIDTH + 2 * WIDTH + j] >> 24) & 0x20)
						| (byte) ((pixels[i * 24 * WIDTH + 3 * WIDTH + j] >> 24) & 0x10)
						| (byte) ((pixels[i * 24 * WIDTH + 4 * WIDTH + j] >> 24) & 0x08)
						| (byte) ((pixels[i * 24 * WIDTH + 5 * WIDTH + j] >> 24) & 0x04)
						| (byte) ((pixels[i * 24 * WIDTH + 6 * WIDTH + j] >> 24) & 0x02)
						| (byte) ((pixels[i * 24 * WIDTH + 7 * WIDTH + j] >> 24) & 0x01));

				solution_bytes[index++] = (byte) ((byte) ((pixels[i * 24 * WIDTH
						+ 8 * WIDTH + j] >> 24) & 0x80)
						| (byte) ((pixels[i * 24 * WIDTH + 9 * WIDTH + j] >> 24) & 0x40)
						| (byte) ((pixels[i * 24 * WIDTH + 10 * WIDTH + j] >> 24) & 0x20)
						| (byte) ((pixels[i * 24 * WIDTH + 11 * WIDTH + j] >> 24) & 0x10)
						| (byte) ((pixels[i * 24 * WIDTH + 12 * WIDTH + j] >> 24) & 0x08)
						| (byte) ((pixels[i * 24 * WIDTH + 13 * WIDTH + j] >> 24) & 0x04)
						| (byte) ((pixels[i * 24 * WIDTH + 14 * WIDTH + j] >> 24) & 0x02)
						| (byte) ((pixels[i * 24 * WIDTH + 15 * WIDTH + j] >> 24) & 0x01));

				solution_bytes[index++] = (byte) ((byte) ((pixels[i * 24 * WIDTH
						+ 16 * WIDTH + j] >> 24) & 0x80)
						| (byte) ((pixels[i * 24 * WIDTH + 17 * WIDTH + j] >> 24) & 0x40)
						| (byte) ((pixels[i * 24 * WIDTH + 18 * WIDTH + j] >> 24) & 0x20)
						| (byte) ((pixels[i * 24 * WIDTH + 19 * WIDTH + j] >> 24) & 0x10)
						| (byte) ((pixels[i * 24 * WIDTH + 20 * WIDTH + j] >> 24) & 0x08)
						| (byte) ((pixels[i * 24 * WIDTH + 21 * WIDTH + j] >> 24) & 0x04)
						| (byte) ((pixels[i * 24 * WIDTH + 22 * WIDTH + j] >> 24) & 0x02)
						| (byte) ((pixels[i * 24 * WIDTH + 23 * WIDTH + j] >> 24) & 0x01));
				// 记录第一个含有数据的列的位置
				if (!notAllZero) {
					// posIndex records the index just after the first column that holds any dot,
					// that is 3*(column+1): a first dot in column 10 gives 33, and posIndex/3 - 1
					// gives back 10.
					if (solution_bytes[index - 1] != 0
							|| solution_bytes[index - 1 - 1] != 0
							|| solution_bytes[index - 1 - 2] != 0) {
						notAllZero = true;
						if (posIndex == 0) {
							posIndex = index;
						}
					}
				}
			}

			if (notAllZero) {
				// xpos_ready starts with the same byte DSCarriageReturn sends and then sets an
				// absolute position of xdata*60, split low and high: xdata 1 gives 60 and 0.
				res = Print_Send(xpos_ready);
				// A relative move to a first column beyond 900 is split into 900 (0x84 + 0x03*256)
				// and the remainder, so column 1000 gives moves of 900 and 100.
				if ((posIndex / 3 - 1) > 900) {
					picPos[2] = (byte) (0x84);
					picPos[3] = 0x03;
					Print_Send(picPos);

					picPos[2] = (byte) (((posIndex / 3 - 1) - 900) % 256);
					picPos[3] = (byte) (((posIndex / 3 - 1) - 900) / 256);
					Print_Send(picPos);
				} else {
					picPos[2] = (byte) ((posIndex / 3 - 1) % 256);
					picPos[3] = (byte) ((posIndex / 3 - 1) / 256);
					Print_Send(picPos);
				}

				posIndex2 = 0;
				// Scans backwards for the last non-zero byte. k stops before 0, so a band whose
				// only data is in byte 0 leaves posIndex2 at 0.
				for (int k = (WIDTH * 3 - 1); k > 0; k--) {
					if (solution_bytes[k] != 0) {
						posIndex2 = k;
						break;
					}
				}

				// Equality means the first and last non-empty columns are the same, so a single
				// column is sent with a count of 1; buf[4] stays 0.
				if ((posIndex2 / 3 + 1) == posIndex / 3) {
					byte[] buf = new byte[8];
					buf[0] = 0x1b;
					buf[1]='*';
					buf[2]=39;
					buf[3]= 1;
					buf[5] = solution_bytes[posIndex - 3];
					buf[6] = solution_bytes[posIndex - 2];
					buf[7] = solution_bytes[posIndex - 1];

					Print_Send(buf);
				} else {
					// Column count from the first to the last non-empty column, inclusive: first
					// column 10 (posIndex 33) and last byte 62 (column 20) give 21 - 11 + 1 = 11
					// columns, so 33 bytes are copied from index 30.
					int w = (posIndex2 / 3 + 1) - (posIndex / 3) + 1;

					byte[] solution_bytes2 = new byte[w * 3 + 5];
					solution_bytes2[0] = 0x1b;
					solution_bytes2[1] = 0x2a;
					solution_bytes2[2] = 39;
					solution_bytes2[3] = (byte) (w%256);
					solution_bytes2[4] = (byte) (w/256);

					System.arraycopy(solution_bytes, posIndex - 3,
							solution_bytes2, 5, w * 3);
					res = Print_Send(solution_bytes2);
					if (!res) {
						return false;
					}
				}
			}
			// Every band ends with a feed, empty bands included, so the vertical spacing is kept.
			res = Print_Send(feedline);
			if (!res) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 缩放图片
	 *
	 * @param bm
	 * @param newWidth
	 * @return
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth) {
		// Scales both axes by newWidth/width, keeping the aspect ratio: 1000x500 scaled to 1725
		// uses 1.725 and comes out at roughly 1725 by 862.
		Log.d("DP581 zoomImg", "newWidth:" + newWidth);
		// 得到图片的宽，高
		int width = bm.getWidth();
		int height = bm.getHeight();
		Log.d("", "bmWidth:" + width);
		Log.d("", "bmHeight:" + height);
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = scaleWidth;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Log.d("", "scale:" + scaleWidth + "--" + scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		Log.d("", "newWidth:" + newbm.getWidth());
		Log.d("", "newHeight:" + newbm.getHeight());

		return newbm;
	}

	/**
	 * 缩放图片
	 *
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// Scales width and height independently, so the aspect ratio can change: 1000x1000 scaled
		// to 575x720 uses factors 0.575 and 0.72.
		Log.d("DP581 zoomImg", "newWidth:" + newWidth);
		Log.d("DP581 zoomImg", "newHeight:" + newHeight);
		// 得到图片的宽，高
		int width = bm.getWidth();
		int height = bm.getHeight();
		Log.d("", "bmWidth:" + width);
		Log.d("", "bmHeight:" + height);
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Log.d("", "scale:" + scaleWidth + "--" + scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		Log.d("", "newWidth:" + newbm.getWidth());
		Log.d("", "newHeight:" + newbm.getHeight());

		return newbm;
	}

	/**
	 * 打印图片
	 *
	 * @param bitmap
	 * @param str
	 * @return
	 */
	public boolean DSDP581PrintImage(Bitmap bitmap, String str) {
		if (bitmap == null) {
			return false;
		}
		boolean result = false;
		// Each branch pairs a target width for zoomImg with a paper width for DSPrintPicture2.
		// DSPrintPicture2 scales again only when the width exceeds paperWidth*203, as with 575
		// against 2.8 inches, which is 568.4 dots.
		if ("".equals(str)) {
			bitmap = zoomImg(bitmap, 1725);
			result = DSPrintPicture2(bitmap, 8.6);
		} else if ("".equals(str)) {
			bitmap = zoomImg(bitmap, 575);
			result = DSPrintPicture2(bitmap, 2.8);
		} else if ("".equals(str)) {
			bitmap = zoomImg(bitmap, 831);
			result = DSPrintPicture2(bitmap, 4.0);
		}
		return result;
	}

	/**
	 * 打印图片
	 * @param bitmap
	 * @return 是否打印完毕
	 */
	public boolean DSDP380PrintImage(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		boolean result = false;


			// 8.6 inches gives 1745.8 dots, so the 1728-wide image passes through DSPrintPicture2
			// without a second scaling.
			bitmap = zoomImg(bitmap, 1728);
			result = DSPrintPicture2(bitmap, 8.6);


		return result;
	}

	/**
	 * 打印pdf
	 *
	 * @param bitmap
	 * @param str
	 * @return
	 */
	public boolean DSDP581PrintPDF(Bitmap bitmap, String str) {
		if (bitmap == null) {
			return false;
		}
		boolean result = false;
		if ("".equals(str)) {
			bitmap = zoomImg(bitmap, 1725, 2221);
			result = DSPrintPicture2(bitmap, 8.6);
		} else if ("".equals(str)) {
			bitmap = zoomImg(bitmap, 575, 720);
			result = DSPrintPicture2(bitmap, 2.8);
		} else if ("".equals(str)) {
			bitmap = zoomImg(bitmap, 831, 1070);
			result = DSPrintPicture2(bitmap, 4.0);
		}
		// saveBitmap runs whether or not a branch printed anything.
		saveBitmap(bitmap);
		return result;
	}

	/**
	 * Counterpart of DSPrintData that sends through dp581Print_Send, so no one-time prefix is
	 * added; USB still delegates to the USB object together with the flag.
	 */
	public boolean DSDP581PrintData(String data, boolean flag) {
		if (cdevice == 0) {
			return mUsb.DSPrintData(data, flag);
		} else if (cdevice == 1) {
			if (flag) {
				byte[] senddata = hexStringToBytes(data);
				return dp581Print_Send(senddata);
			} else {
				try {
					byte[] send2data = data.getBytes("GBK");
					return dp581Print_Send(send2data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return false;
			}
		} else if (cdevice == 2) {
			if (flag) {
				byte[] senddata = hexStringToBytes(data);
				return mWifiAdmin.WFSend(senddata);
			} else {
				try {
					byte[] send2data = data.getBytes("GBK");
					return dp581Print_Send(send2data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return false;
			}
		}
		return false;
	}

	public boolean DSDP380PrintData(String data, boolean flag) {
		if (cdevice == 0) {
			// Sends the two-byte kanji command explicitly before text on every call instead of
			// relying on the one-time prefix. Hex data on Bluetooth and Wi-Fi is sent without it.
			dp581Print_Send(new byte[] { 0x1c, 0x26 });
			return mUsb.DSPrintData(data, flag);
		} else if (cdevice == 1) {
			if (flag) {
				byte[] senddata = hexStringToBytes(data);
				return dp581Print_Send(senddata);
			} else {
				try {
					dp581Print_Send(new byte[] { 0x1c, 0x26 });
					byte[] send2data = data.getBytes("GBK");
					return dp581Print_Send(send2data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return false;
			}
		} else if (cdevice == 2) {
			if (flag) {
				byte[] senddata = hexStringToBytes(data);
				return mWifiAdmin.WFSend(senddata);
			} else {
				try {
					byte[] send2data = data.getBytes("GBK");
					dp581Print_Send(new byte[] { 0x1c, 0x26 });
					return dp581Print_Send(send2data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * 在标签背景上打印文字，坐标和尺寸单位均为inch
	 * @param font_x
	 * @param font_y
	 * @param font_all_width
	 * @param data
	 * @param label_width
	 * @param label_height
	 * @return
	 */
	public boolean DSZPLprintWhite(double font_x, double font_y,
			double font_all_width, String data,
			double label_width, double label_height) {
		// Converts every inch input to dots, then builds one ZPL string: a box whose border
		// thickness equals its height, so it is filled, and text placed inside it with ^FR so the
		// text is reversed against the box.
		font_x = font_x * 203;
		font_y = font_y * 203;
		label_width = label_width * 203;
		label_height = label_height * 203;
		font_all_width = font_all_width * 203;

		// 字体每个字占所需要的位置
		double one_word = font_all_width;
		// 打印字体起始位置的命令
		String second = "^FO" + (int) font_x + "," + (int) font_y;
		// 设置标签背景的命令
		String third = "^GB" + (int) label_width + "," + (int) label_height + ","
				+ (int) label_height + "^FS";

		// 字体起始位置
		String fourth = "^FO" + (int) font_x + "," + (int) ((((label_height) - one_word) / 2) + font_y);

		// Example: label_height 0.5 and font_all_width 0.2 inch give 101.5 and 40.6 dots. With
		// font_y 1 inch, the text y is (101.5 - 40.6)/2 + 203, which truncates to 233, and the
		// font size is 1.1*40.6, which truncates to 44.
		String fifth = "^A0N," + (int) (1.1 * (one_word)) + "," + (int) (1.1 * (one_word));

		String seventh = "^FR^FD" + data + "^FS";
		// 重新组含命令
		String all = second + third + fourth + fifth + seventh;
		
		// Sent as GBK text through DSPrintData, so on USB it goes to the USB object's own text
		// path.
		boolean result = DSPrintData(all, false);

		return result;
	}
	
	public void DSSetThread(int iThreshold) {
		// Affects every later luminance comparison in the picture methods and in getImageGray; the
		// value is not range-checked.
		picThreshold = iThreshold;
	}
	//=======================================================================================
	public boolean DSZPLPrintImageWhite(double horizontal, double vertical,
			Bitmap bitmap, double paperWidth) {
		// Like _ZPLPrintImage, but pads both width and height up to a multiple of 8 and builds the
		// data on a white canvas of that padded size through loadcolor. It sends through
		// Print_Send rather than _print_Send, so nothing is copied to the debug file and the
		// one-time prefix may come first.
		int xpos = (int) (horizontal * 203);
		int ypos = (int) (vertical * 203);
		
		int width = bitmap.getWidth(); // 图片宽度
		int height = bitmap.getHeight(); // 图片高度
		double paperW = 203 * paperWidth;
		if (width > paperW) {
			float scale = (float) (paperW / width);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		if (width % 8 != 0) {
			width = (width / 8 + 1) * 8;
		}
		// Height rounds up here, so 101 becomes 104; the extra rows come from the white canvas and
		// stay blank.
		if (height % 8 != 0) {
			height = (height / 8 + 1) * 8;
		}
		
		System.out.println("");
		
		byte[] picData = loadcolor(height,width, bitmap);
		
		System.out.println("");

		int iBytesAll = height * width / 8;
		int iBytesPerRow = width / 8;
		String sendData1 = "~DGR:IMG.GRF," + iBytesAll + "," + iBytesPerRow + ","; // 总字节数,每行字节数
		String sendData2 = "^FO" + xpos + "," + ypos + "^XGR:IMG.GRF,1,1^FS"; // 打印位置
		boolean res1 = Print_Send(sendData1.getBytes());
		boolean res2 = false;
		try {
			res2 = Print_Send(Z64coder.encode(picData, 0, picData.length));
		} catch (IOException e) {
			System.out.println(""+e.toString());
			res2 = false;
		}
		boolean res3 = Print_Send(sendData2.getBytes());
		if (res1 && res2 && res3)
			return true;
		return false;
	}

	private byte[] loadcolor(int height, int width ,Bitmap bm) {
		// 建立画布
		Bitmap outB = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas;
		// 创建画布
		canvas = new Canvas(outB);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bm, 0, 0, null);
		
		byte[] picData = new byte[width*height / 8];
		byte[] temp_b = new byte[8];
		int index = 0;
		int temp_index = 0;
		// 灰值图
		int[][] imageGray = getImageGray(outB, outB.getWidth(), height);
		for (int i = 0; i < height; i++) { // 行
			for (int j = 0; j < outB.getWidth(); j++) {
				temp_b[temp_index] = (byte) imageGray[i][j];
				temp_index++;
				// 每8个像素合成一个字节
				if ((j + 1) % 8 == 0 || (j + 1) == outB.getWidth()) {
					byte value = 0x00;
					for (int x = 0; x < 8; x++) {
						if (temp_b[x] == 1)
							value |= 1 << (7 - x) & 0xFF;
					}
					picData[index] = value;
					index++;
					temp_index = 0;
				}
			}
		}
		
		return picData;
	}
	
	private int[][] getImageGray(Bitmap colmap, int width, int height) {
		int[][] gray_array = new int[height][width];
		for (int i = 0; i < height; i++) { // 行
			for (int j = 0; j < width; j++) { // 列
				int col = colmap.getPixel(j, i);
				int red = (col & 0x00ff0000) >> 16;
				int green = (col & 0x0000ff00) >> 8;
				int blue = ((col & 0x000000ff));
				// A pixel is a dot only if red, green and blue are each below picThreshold, which
				// is stricter than weighted luminance: 100,200,100 stays blank at 175 even though
				// its luminance is 159.
				gray_array[i][j] = ((red < picThreshold) && (blue < picThreshold) && (green < picThreshold)) ? 1 : 0;
			}
		}
		return gray_array;
	}
	
	public boolean PrintBelle(double xPos, double yPos, String data) {
		// Draws a circle with diameter 32 and border 2 dots at the given position, and prints the
		// text inside it offset by 0.04926 inch, which times 203 is 10 dots. The text is sent
		// first, at darkness 30 and the smallest font size.
		String  sendData = "^FO" + (int)(xPos*203) + "," + (int)(yPos*203) + "^GC32,2^FS"; // 打印位置
		try {
			boolean r2 = DSZPLPrintText(30,xPos+0.04926108374384237, yPos+0.04926108374384237, 1, 1, data);
			boolean r1 = Print_Send(sendData.getBytes("GBK"));
			return r1&r2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean SetPageLength(double len) {
		// Same 1-4466 dot check as DSZPLSetPageLength, but sent through Print_Send without the
		// debug copy.
		int leng = (int) (len * 203);
		if (leng > 4466 || leng < 1)
			return false;
		String senddata = "^LL" + leng + "";
		try {
			boolean r = Print_Send(senddata.getBytes("GBK"));
			if(!r) return false;
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	boolean totalDpPrint = false;
	/**
	 * Collects every command string PrintText sends; it is appended to and never cleared, so
	 * callers can read the whole sequence afterwards.
	 */
	public String returnData = "";

	/**
	 * @param command:
	 *            0:打印,1:初始化, 2:打印完成, 3:走纸
	 * @return
	 * */
	public boolean PrintText(int command, int darkness, double horizontal,
			double vertical, double height, double width, String text) {
		// command drives a label session: 1 opens the label with ^XA and sends the first text
		// field, 0 sends further fields, 2 sends ^XZ to finish, and 3 sends ~PH. Calls must follow
		// that order to form a complete label; unknown commands return false.
		switch (command) {
		case 0:
			String darknessText = "";
			String dotx = "";
			String doty = "";
			String fontHeight = "";
			String fontWidth = "";
			if (darkness >= 0 && darkness <= 9) {
				darknessText = "0" + darkness;
			} else if (darkness >= 10 && darkness <= 30) {
				darknessText = darkness + "";
			} else {
				return false;
			}

			if ((int) (horizontal * 203) < 0
					|| (int) (horizontal * 203) > 32000
					|| (int) (vertical * 203) < 0
					|| (int) (vertical * 203) > 32000) {
				return false;
			}
			dotx = ((int) (horizontal * 203)) + "";
			doty = ((int) (vertical * 203)) + "";

			// Size multipliers must be 1-10; each step adds 24 dots to a base of 12, so 1 gives 12
			// and 2 gives 36. Unlike DSZPLPrintText, the text is not stripped of ^ or ~.
			if (height < 1 || height > 10 || width < 1 || width > 10) {
				return false;
			}
			fontHeight = ((int) (12 + 24 * (height - 1))) + "";
			fontWidth = ((int) (12 + 24 * (width - 1))) + "";

			String senddata = "";
			if (totalDpPrint) {
				senddata = "~SD" + darknessText + "^FO" + dotx + "," + doty + "^A0N," + fontHeight + ","
						+ fontWidth + "^FD" + text + "^FS";
			} else {
				senddata = "~SD" + darknessText + "^FO" + dotx + "," + doty + "^A0N," + fontHeight + ","
						+ fontWidth + "^FD" + text + "^FS";
			}
			// 存储生成的指令
			returnData += senddata;
			try {
				boolean r = Print_Send(senddata.getBytes("GBK"));
				if (!r)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 1:
			String darknessText2 = "";
			String dotx2 = "";
			String doty2 = "";
			String fontHeight2 = "";
			String fontWidth2 = "";

			if (darkness >= 0 && darkness <= 9) {
				darknessText2 = "0" + darkness;
			} else if (darkness >= 10 && darkness <= 30) {
				darknessText2 = darkness + "";
			} else {
				System.out.println(1);
				return false;
			}

			if ((int) (horizontal * 203) < 0
					|| (int) (horizontal * 203) > 32000
					|| (int) (vertical * 203) < 0
					|| (int) (vertical * 203) > 32000) {
				System.out.println(2);
				return false;
			}
			dotx2 = ((int) (horizontal * 203)) + "";
			doty2 = ((int) (vertical * 203)) + "";

			if (height < 1 || height > 10 || width < 1 || width > 10) {
				return false;
			}
			fontHeight2 = ((int) (12 + 24 * (height - 1))) + "";
			fontWidth2 = ((int) (12 + 24 * (width - 1))) + "";

			String senddata2 = "";
			if (totalDpPrint) {
				senddata2 = "^XA~SD" + darknessText2 + "^FO" + dotx2 + "," + doty2 + "^A0N," + fontHeight2
						+ "," + fontWidth2 + "^FD" + text + "^FS";
			} else {
				senddata2 = "^XA~SD" + darknessText2 + "^FO" + dotx2 + "," + doty2 + "^A0N," + fontHeight2
						+ "," + fontWidth2 + "^FD" + text + "^FS";
			}
			// 存储生成的指令
			returnData += senddata2;
			try {
				boolean r1 = Print_Send(senddata2.getBytes("GBK"));
				if (!r1)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 2:
			try {
				boolean r = Print_Send("^XZ".getBytes("GBK"));
				// 存储生成的指令
				returnData += "^XZ";
				if (!r)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 3:
			try {
				boolean r = Print_Send("~PH".getBytes("GBK"));
				// 存储生成的指令
				returnData += "~PH";
				if (!r)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}
	
	/***
	 * 设置打印方向
	 *
	 * @param dir
	 *            0 正常 1 顺时针旋转90度 2 顺时针旋转180度 3 顺时针旋转270度
	 * @return
	 */
	public boolean DSSetDirection(int dir) {
		// Same mapping and stored direction as DSZPLSetDirection, but sent through Print_Send
		// instead of _print_Send.
		String str = "";
		switch (dir) {
			case 0:
				str = "^FWN";
				direction = 0;
				break;
			case 1:
				str = "^FWR";
				direction = 1;
				break;
			case 2:
				str = "^FWI";
				direction = 2;
				break;
			case 3:
				str = "^FWB";
				direction = 3;
				break;
			default:
				str = "^FWN";
				direction = 0;
				break;
		}
		try {
			return Print_Send(str.getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 打印水平线
	 * @param command:
	 *            0:打印,1:初始化, 2:打印完成, 3:走纸
	 * @return
	 */
	public boolean Print_HLine(int command, double horizontal, double vertical,
							   double length, double thickness) {
		// Same command scheme as PrintText: 1 opens the label and draws, 0 draws, 2 closes, and 3
		// sends ~PH. Coordinates are converted before the switch but checked only in cases 0 and
		// 1.
		int dotx = (int) (horizontal * 203);
		int doty = (int) (vertical * 203);
		int dotlen = (int) (length * 203);
		int dotthick = (int) (thickness * 203);
		
			switch (command) {
			// 具体打印动作
			case 0:
				if (dotx < 0 || dotx > 32000 || doty < 0 || doty > 32000
						|| dotlen < 1 || dotlen > 32000 || dotthick < 1
						|| dotthick > 32000) {
					return false;
				}

				String senddata = "^FO" + dotx + "," + doty + "^GB" + dotlen
						+ ",0," + dotthick + "^FS";
				try {
					boolean r = Print_Send(senddata.getBytes("GBK"));
					if (!r)
						return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				break;
			case 1:
				if (dotx < 0 || dotx > 32000 || doty < 0 || doty > 32000
						|| dotlen < 1 || dotlen > 32000 || dotthick < 1
						|| dotthick > 32000) {
					return false;
				}

				String senddata2 = "^XA^FO" + dotx + "," + doty + "^GB" + dotlen
						+ ",0," + dotthick + "^FS";
				try {
					boolean r1 = Print_Send(senddata2.getBytes("GBK"));
					if (!r1)
						return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				break;
			case 2:
				try {
					boolean r = Print_Send("^XZ".getBytes("GBK"));
					if (!r)
						return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				break;
			case 3:
				try {
					boolean r = Print_Send("~PH".getBytes("GBK"));
					if (!r)
						return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				break;
			default:
				return false;
			}
		return true;
	}

	/**
	 * 打印垂直线
	 * @param command:
	 *            0:打印,1:初始化, 2:打印完成, 3:走纸
	 * @return
	 */
	public boolean Print_VLine(int command, double horizontal, double vertical,
			double length, double thickness) {
		// Vertical counterpart using ^GB0,length,thickness, with the same command scheme and
		// checks as Print_HLine.
		int dotx = (int) (horizontal * 203);
		int doty = (int) (vertical * 203);
		int dotlen = (int) (length * 203);
		int dotthick = (int) (thickness * 203);

		switch (command) {
		// 具体打印动作
		case 0:

			if (dotx < 0 || dotx > 32000 || doty < 0 || doty > 32000
					|| dotlen < 1 || dotlen > 32000 || dotthick < 1
					|| dotthick > 32000) {
				return false;
			}

			String senddata = "^FO" + dotx + "," + doty + "^GB0," + dotlen + ","
					+ dotthick + "^FS";
			try {
				boolean r = Print_Send(senddata.getBytes("GBK"));
				if (!r)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 1:

			if (dotx < 0 || dotx > 32000 || doty < 0 || doty > 32000
					|| dotlen < 1 || dotlen > 32000 || dotthick < 1
					|| dotthick > 32000) {
				return false;
			}

			String senddata2 = "^XA^FO" + dotx + "," + doty + "^GB0," + dotlen + ","
					+ dotthick + "^FS";
			try {
				boolean r1 = Print_Send(senddata2.getBytes("GBK"));
				if (!r1)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 2:
			try {
				boolean r = Print_Send("^XZ".getBytes("GBK"));
				if (!r)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 3:
			try {
				boolean r = Print_Send("~PH".getBytes("GBK"));
				if (!r)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Print one dimension Barcode,use default rotation!!!
	 * 条码下方的可读字符逐个以图片方式打印
	 * 
	 * @return
	 */
	public boolean DSPrintCode128Dispersion(int command, int darkness,
			double horizontal, double vertical, double height,
			int sizeHumanRead, Typeface fontface, boolean bold, String content) {

		// Characters are spaced charSpace inches apart, so character 3 starts 0.395 inch to the
		// right of horizontal.
		double charSpace = 0.1317952755905512;
		switch (command) {
		case 0:
			String darknessText = "";
			String dotx = "";
			String doty = "";
			String fontHeight = "";
			String fontWidth = "";
			String barHeight = "";
			String printLine = "";
			String lineAbove = "";
			if (darkness >= 0 && darkness <= 9) {
				darknessText = "0" + darkness;
			} else if (darkness >= 10 && darkness <= 30) {
				darknessText = darkness + "";
			} else {
				return false;
			}

			if ((int) (horizontal * 203) < 0
					|| (int) (horizontal * 203) > 32000
					|| (int) (vertical * 203) < 0
					|| (int) (vertical * 203) > 32000) {
				return false;
			}
			dotx = ((int) (horizontal * 203)) + "";
			doty = ((int) (vertical * 203)) + "";

			// The interpretation line is switched off below, so the font fields are fixed at 10 by
			// 10 dots.
			fontHeight = "10";
			fontWidth = "10";

			if ((int) (height * 203) < 1 || (int) (height * 203) > 32000) {
				return false;
			}
			barHeight = ((int) (height * 203)) + "";

			printLine = "N";
			lineAbove = "N";

			String senddata = "";

			senddata = "~SD" + darknessText + "^FO" + dotx + "," + doty + "^A0N," + fontHeight + ","
					+ fontWidth + "^BCN," + barHeight + "," + printLine + "," + lineAbove + "^FD"
					+ content + "^FS";

			try {
				boolean r = Print_Send(senddata.getBytes("GBK"));
				boolean r1 = false;
				// Each character is drawn separately as a bitmap by DSZPLPrintTextLine, 0.02 inch
				// below the bar, through _print_Send, while the barcode itself went through
				// Print_Send. r1 keeps only the last character's result; empty content leaves it
				// false, so the method returns false.
				for (int i = 0; i < content.length(); i++) {
					r1 = DSZPLPrintTextLine(horizontal + i * charSpace,
							vertical + height + 0.02, fontface, bold,
							sizeHumanRead, content.charAt(i) + "");
				}
				if (!r)
					return false;
				if (!r1)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 1:
			String darknessText2 = "";
			String dotx2 = "";
			String doty2 = "";
			String fontHeight2 = "";
			String fontWidth2 = "";
			String barHeight2 = "";
			String printLine2 = "";
			String lineAbove2 = "";
			if (darkness >= 0 && darkness <= 9) {
				darknessText2 = "0" + darkness;
			} else if (darkness >= 10 && darkness <= 30) {
				darknessText2 = darkness + "";
			} else {
				return false;
			}

			if ((int) (horizontal * 203) < 0
					|| (int) (horizontal * 203) > 32000
					|| (int) (vertical * 203) < 0
					|| (int) (vertical * 203) > 32000) {
				return false;
			}
			dotx2 = ((int) (horizontal * 203)) + "";
			doty2 = ((int) (vertical * 203)) + "";

			fontHeight2 = "10";
			fontWidth2 = "10";

			if ((int) (height * 203) < 1 || (int) (height * 203) > 32000) {
				return false;
			}
			barHeight2 = ((int) (height * 203)) + "";

			printLine2 = "N";
			lineAbove2 = "N";

			String senddata2 = "";

			// Command 1 adds ^XA in front to open the label; otherwise it matches command 0.
			senddata2 = "^XA~SD" + darknessText2 + "^FO" + dotx2 + "," + doty2 + "^A0N," + fontHeight2
					+ "," + fontWidth2 + "^BCN," + barHeight2 + "," + printLine2 + "," + lineAbove2 + "^FD"
					+ content + "^FS";

			try {
				boolean r = Print_Send(senddata2.getBytes("GBK"));
				boolean r1 = false;
				for (int i = 0; i < content.length(); i++) {
					r1 = DSZPLPrintTextLine(horizontal + i * charSpace,
							vertical + height + 0.02, fontface, bold,
							sizeHumanRead, content.charAt(i) + "");
				}
				if (!r)
					return false;
				if (!r1)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 2:
			try {
				boolean r = Print_Send("^XZ".getBytes("GBK"));
				if (!r)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 3:
			try {
				boolean r = Print_Send("~PH".getBytes("GBK"));
				if (!r)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Centers the text in a circle of the given diameter and border, treating each character as
	 * (12 + 24*(size-1))/203 inch wide. If the text is wider or taller than the circle, false is
	 * returned before anything is sent.
	 */
	public boolean PrintBelle(double xPos, double yPos, double diameter, int thick, double size, String data) {
		String  sendData = "^FO" + (int)(xPos*203) + "," + (int)(yPos*203) + "^GC" + (int)(diameter*203) + "," + thick +"^FS"; // 打印位置
		try {
		    // Example: diameter 1 inch, size 1 and data AB give a text width of 0.118 inch, so the
		    // x offset is 0.441 and the y offset is 0.470.
		    double distancex = diameter - ((12+24*(size-1))/203) *data.length();
			distancex = distancex/2;
			double distancey = diameter - ((12+24*(size-1))/203);
			distancey = distancey/2;
			if(distancex<0||distancey<0){
				return false;
			}
			// size is truncated to int for PrintText. The text is sent before the circle, and both
			// results are combined with a non-short-circuit &.
			boolean r2 = PrintText(0,30, xPos+distancex, yPos+distancey, (int) size, (int) size, data);
			boolean r1 = Print_Send(sendData.getBytes("GBK"));
			return (r1&r2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

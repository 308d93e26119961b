/*
 * Renders pages of a PDF, opened through the vudroid decode service, into bitmaps sized to a
 * page-shaped pixel box, and streams a bitmap to a printer as banded 1-bit raster data. The
 * constructor opens the file and renders page 0. getPage, setPaperSize and pdfZoom then re-render
 * into the shared pdfbmp from the current vuPage, screen_width, screen_height and rf, so a
 * setPaperSize call changes the size that every later render uses. Landscape pages, or calls with
 * setRotation true, are rendered with the box dimensions swapped and then turned -90 degrees by
 * setHorizontal. pdf2print packs a bitmap with pdfData and sends it through SmartPrint in 24-row
 * bands, each split into four column segments.
 */
package com.fendario.print;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

public class PdfPrint {
	/**
	 * Page that was fetched last; setPaperSize and the pdfZoom overloads render this page, so they
	 * need a successful constructor or an earlier getPage.
	 */
	private CodecPage vuPage;
	private DecodeServiceBase pdf;

	/**
	 * Bitmap from the most recent render, overwritten by every render method and returned by
	 * getBitmap.
	 */
	private Bitmap pdfbmp;
	/**
	 * The constructor sets this region to 0..1 on both axes, and it is passed unchanged to every
	 * render.
	 */
	private RectF rf;
	/**
	 * Reused by setHorizontal, which resets it before each rotation.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Portrait box in pixels; 2093/1480 is about 1.414, the same ratio as 297/210 mm, so the box
	 * keeps A4 proportions.
	 */
	private double screen_width = 1480;
	private double screen_height = 2093;
	
	/**
	 * Static, so it is shared by all instances and reflects whichever constructor ran last; it is
	 * true only when page 0 could be fetched.
	 */
	public static boolean isOpen = false;

	/**
	 * 构造函数，需输入Pdf文件路径，get出指定page的Bitmap并规整成标准横竖屏显示
	 * 
	 * @param file
	 */
	public PdfPrint(String file) {
		mylog("	Get a PdfPrint instance\r\n");
		screen_width = 1480;
		screen_height = 2093;
		rf = new RectF();
		rf.right = 1;
		rf.bottom = 1;
		pdf = new DecodeServiceBase(new PdfContext());
		pdf.open(Uri.fromFile(new File(file)));
		vuPage = pdf.getPage(0);
		// When page 0 is null the constructor returns early with pdfbmp still null, so callers
		// must check isOpen before using the methods that read vuPage.
		if(vuPage==null){
			isOpen=false;
			return;
		}
		isOpen=true;
		// A page wider than it is tall is rendered into the swapped box, and the rotation then
		// brings the bitmap back to the portrait box size.
		if (vuPage.getWidth() > vuPage.getHeight()) {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_height, (int)screen_width, rf);
			setHorizontal(); // 是倒着的，转回来
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_width, (int)screen_height,rf);
		}
		mylog("	Get a PdfPrint instance over\r\n");
	}

	// 设为横向，以for打印机
	private void setHorizontal() {
		mylog("	Enter setHorizontal()\r\n");
		matrix.reset();
		// Bitmap.createBitmap with a -90 degree matrix returns a new bitmap whose width and height
		// are exchanged; filtering is on, so the pixels are smoothed during rotation.
		matrix.setRotate(-90);
		pdfbmp = Bitmap.createBitmap(pdfbmp, 0, 0, pdfbmp.getWidth(), pdfbmp.getHeight(),
				matrix, true);
		mylog("	out setHorizontal()\r\n");
	}

	/**
	 * 获取当前条件下的bitmap数据，用于其他功能操作
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		mylog("	Enter getBitmap()\r\n");
		return pdfbmp;
	}

	/**
	 * 释放解码服务和打开的pdf文件，之后不能再取页
	 */
	public void recycle() {
		pdf.recycle();
	}

	/**
	 * 获取pdf文件总页数
	 * 
	 * @return
	 */
	public int getTotalNum() {
		mylog("	Enter getTotalNum()\r\n");
		int pageNumTemp=pdf.getPageCount();
		mylog("		getTotalNum() returned:"+pageNumTemp+"\r\n");
		return pageNumTemp;
	}

	/**
	 * 获取指定page的bitmap
	 * 
	 * @param pagenum
	 * @return
	 */
	public Bitmap getPage(int pagenum) {
		mylog("	Enter getPage() and param="+pagenum+"\r\n");
		// The index goes straight to the decode service, and the constructor uses 0 for the first
		// page, so indices start at 0. The new page also becomes the one that setPaperSize and
		// pdfZoom render later.
		vuPage = pdf.getPage(pagenum);
		if (vuPage.getWidth() > vuPage.getHeight()) {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_height, (int)screen_width,rf);
			setHorizontal();
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_width, (int)screen_height,rf);
		}
		mylog("	out getPage()\r\n");
		return pdfbmp;
	}

	/**
	 * 获取指定page的bitmap
	 * 
	 * @param pagenum
	 * @param setRotation
	 *            ：为true时旋转打印；反之
	 * @return
	 */
	public Bitmap getPage(int pagenum, boolean setRotation) {
		mylog("	Enter getPage() and params="+pagenum+","+setRotation+"\r\n");
		vuPage = pdf.getPage(pagenum);
		// The caller picks the orientation instead of the page shape, so true rotates even a
		// portrait page.
		if (setRotation) {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_height, (int)screen_width,rf);
			setHorizontal();
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_width, (int)screen_height,rf);
		}
		mylog("	out getPage()\r\n");
		return pdfbmp;
	}

	// 默认纸张大小A4纸
	/**
	 * 设置纸张大小(A4纸)
	 * 
	 * @param size
	 */
	public void setPaperSize(double size) {
		mylog("	Enter setPaperSize() and param="+size+"\r\n");
		// 设置为纵向297mm高
		screen_height = size * 2093 / 297;
		screen_width = screen_height * 1480 / 2093;
		// 判断宽高，是否横屏
		if (vuPage.getWidth() > vuPage.getHeight()) {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_height, (int)screen_width,rf);
			setHorizontal();
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_width, (int)screen_height,rf);
		}
		mylog("	out setPaperSize()\r\n");
		
	}

	/**
	 * 设置纸张大小(A4纸)
	 * 
	 * @param size
	 * @param setRotation
	 *            ：为true时旋转打印；反之
	 */
	public void setPaperSize(double size, boolean setRotation) {
		mylog("	Enter setPaperSize() and params="+size+","+setRotation+"\r\n");
		// 设置为纵向297mm高
		screen_height = size * 2093 / 297;
		screen_width = screen_height * 1480 / 2093;
		// Same sizing as the one-argument overload, but the caller chooses the rotation instead of
		// the page shape.
		if (setRotation) {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_height, (int)screen_width,rf);
			setHorizontal();
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int)screen_width, (int)screen_height,rf);
		}
		mylog("	out setPaperSize()\r\n");
	}
    //起始缩放比例是（1，1）
	/**
	 * 获取按比例自定义大小的bitmap
	 * 
	 * @param width
	 *            宽度缩放比例
	 * @param height
	 *            高度缩放比例
	 * @return
	 */
	public Bitmap pdfZoom(double width, double height) {
		mylog("	Enter pdfZoom(double width,double height) and params="+width+","+height+"\r\n");
		double xzoom = screen_width;
		double yzoom = screen_height;
		// The factors scale a local copy of the box, and screen_width and screen_height are left
		// unchanged, so successive zooms do not compound. Example: 0.5 and 0.5 on the default box
		// render 740 by 1046.
		xzoom = xzoom * width;
		yzoom = yzoom * height;
		if (vuPage.getWidth() > vuPage.getHeight()) {
			pdfbmp = vuPage.renderPdfBitmap((int) yzoom, (int) xzoom, rf);
			setHorizontal();
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int) xzoom, (int) yzoom, rf);
		}
		mylog("	out pdfZoom()\r\n");
		return pdfbmp;
	}

	/**
	 * 获取按比例自定义大小的bitmap
	 * 
	 * @param width
	 *            宽度缩放比例
	 * @param height
	 *            高度缩放比例
	 * @param setRotation
	 *            为true时旋转打印；反之
	 * @return
	 */
	public Bitmap pdfZoom(double width, double height, boolean setRotation) {
		mylog("	Enter pdfZoom(double width,double height,boolean setRotation) and params="+width+","+height+","+setRotation+"\r\n");
		double xzoom = screen_width;
		double yzoom = screen_height;
		xzoom = xzoom * width;
		yzoom = yzoom * height;
		if (setRotation == true) {
			pdfbmp = vuPage.renderPdfBitmap((int) yzoom, (int) xzoom, rf);
			setHorizontal();
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int) xzoom, (int) yzoom, rf);
		}
		mylog("	out pdfZoom()\r\n");
		return pdfbmp;
	}

	/**
	 * 获取放大或缩小倍数的bitbap
	 * 
	 * @param a
	 *            放大或缩小倍数
	 * @return
	 */
	public Bitmap pdfZoom(double a) {
		mylog("	Enter pdfZoom(double a) and param="+a+"\r\n");
		double xzoom = screen_width;
		double yzoom = screen_height;
		// Both sides are scaled by the same factor; a is 2 on the default box gives 2960 by 4186.
		xzoom = xzoom * a;
		yzoom = yzoom * a;
		if (vuPage.getWidth() > vuPage.getHeight()) {
			pdfbmp = vuPage.renderPdfBitmap((int) yzoom, (int) xzoom, rf);
			setHorizontal();
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int) xzoom, (int) yzoom, rf);
		}
		mylog("	out pdfZoom()\r\n");
		return pdfbmp;
	}

	/**
	 * Uniform scale with a caller-chosen orientation; it matches pdfZoom(a, a, setRotation).
	 */
	public Bitmap pdfZoom(double a, boolean setRotation) {
		mylog("	Enter pdfZoom(double a,boolean setRotation) and params="+a+","+setRotation+"\r\n");
		double xzoom = screen_width;
		double yzoom = screen_height;
		xzoom = xzoom * a;
		yzoom = yzoom * a;
		if (setRotation == true) {
			pdfbmp = vuPage.renderPdfBitmap((int) yzoom, (int) xzoom, rf);
			setHorizontal();
		} else {
			pdfbmp = vuPage.renderPdfBitmap((int) xzoom, (int) yzoom, rf);
		}
		mylog("	out pdfZoom()\r\n");
		return pdfbmp;
	}

	/**
	 * Iterative threshold: it starts at the midpoint of the smallest and largest values, then
	 * repeatedly averages the mean of the histogram below the threshold with the mean from the
	 * threshold upward, until the value stops changing. Example: values spanning 0 to 255 start at
	 * 127. Values in pix are clamped to 0..255 in place.
	 */
	private int iterationGetThreshold(int[] pix){
		int min=pix[0];
		int max=pix[0];
		for (int i = 0; i < pix.length; i++) {
			if(pix[i]>255) pix[i]=255;
			if(pix[i]<0 )pix[i]=0;
			if(min>pix[i]) min=pix[i];
			if(max<pix[i]) max=pix[i];
		}
		System.out.println(min+"&&&&&&"+max);
		int newThreshold=(min+max)/2;
		double[] histo=getHisto(pix);
		double sum1=0,sum2=0,w1=0,w2=0;
		int avg1,avg2;
		int threshold=0;
		while(threshold!=newThreshold){
			sum1=0;
			sum2=0;
			w1=0;
			w2=0;
			for (int i = min; i <newThreshold; i++) {
				sum1+=histo[i]*i;
				w1+=histo[i];
			}
			avg1=(int)(sum1/w1);
			for (int i = newThreshold; i < max; i++) {
				sum2+=histo[i]*i;
				w2+=histo[i];
			}
			avg2=(int)(sum2/w2);
			threshold=newThreshold;
			newThreshold=(avg1+avg2)/2;
		}
		return newThreshold;
	}

	private double[] getHisto(int[] pix) {
		// One bin per value 0..255; the clamping keeps every index in range.
		double[] histo = new double[256];
		for (int i = 0; i < pix.length; i++) {
			if(pix[i]>255) pix[i]=255;
			if(pix[i]<0 )pix[i]=0;
			histo[pix[i]] += 1;
		}
		// Bins below 255 are divided by pix.length, turning counts into fractions.
		for (int i = 0; i < 255; i++) {
			histo[i] = histo[i] / pix.length;
		}
		return histo;
	}

	private byte[] pdfData(Bitmap bm) {
		mylog("	Enter pdfData(Bitmap bm) and the width&height="+bm.getWidth()+","+bm.getHeight()+"\r\n");
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Rows below the last full multiple of 24 are dropped, so each column splits into whole
		// 3-byte bands. Example: 2093 rows become 2088, which is 87 bands.
		if (height % 24 != 0)
			height = height / 24 * 24;
		int Y_BYTES = height / 8;
		// 得到所有像素值，其中像素值应该是颜色即：0xaarrggbb
		int[] dots = new int[width * height];
		bm.getPixels(dots, 0, width, 0, 0, width, height);
		int[][] pdata = new int[height][width];
		int temp = 0;
		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++) {
				pdata[i][j] = dots[temp++];
			}
		// Because height is a multiple of 8, this equals width * Y_BYTES, one byte per 8 rows of
		// each column.
		byte[] pixels = new byte[width * height / 8];
		int red, green, blue;
		int gray = 0;
		int col = 0;
		int index;
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				col = pdata[y][x];
				red = (col & 0xff0000) >> 16;
				green = (col & 0xff00) >> 8;
				blue = col & 0xff;
				// The weights sum to 100, so gray stays within 0..255 and alpha is ignored.
				// Example: pure red gives 76, below 170, so it becomes a set dot; white gives 255
				// and stays clear.
				gray = (red * 30 + green * 59 + blue * 11) / 100;
				// Pixel data is column-major: each column holds Y_BYTES bytes, top to bottom, with
				// the top pixel of each byte in bit 7. Example: width 1480, height 2088 gives
				// Y_BYTES 261, so column 2 starts at byte 522.
				index = x * Y_BYTES + y / 8;
				pixels[index] |= (gray < 170 ? 1 : 0) << (7 - y % 8);
			}
		mylog("	Out pdfData()\r\n");
		return pixels;
	}

	public boolean pdf2print(SmartPrint mSmartPrint, Bitmap bm, float xdata,
			float ydata) {
		mylog("	Enter pdf2print(SmartPrint mSmartPrint, Bitmap bm, float xdata, float ydata) and the width&height&xdata&ydata="+bm.getWidth()+","+bm.getHeight()+","+xdata+","+ydata+"\r\n");
		boolean sendRes=false;
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Same truncation as pdfData, so the band loop below matches the layout of the packed
		// data.
		if (height % 24 != 0)
			height = height / 24 * 24;
		// The width is split into four segments. Example: width 1480 gives w1 370, w2 740 and w3
		// 1110, four segments of 370; width 1047 gives segments of 261, 262, 262 and 262.
		int w2 = width / 2;
		int w1 = w2 / 2;
		int w3 = w2 + (width - w2) / 2;
		byte[] yindex = { 0x1b, 0x4a, 0x12 };// 走纸，定位到Y
		// The command is sent ceil(ydata*10) times. Example: ydata 1.5 sends it 15 times. Any
		// failed send in this method returns false at once.
		for (int i = 0; i < ydata * 10; i++) {
			sendRes=mSmartPrint.Print_Send(yindex);
			mylog("		定位到Y返回："+sendRes+"\r\n");
			if(sendRes==false)
				return false;
		}
		yindex = null;
		
		System.out.println("%%%%%%%%%%%%%%%%开始"
				+ (System.currentTimeMillis() / 100));
		mylog("		解析成字节数组开始\r\n");
		byte[] data = pdfData(bm);
		mylog("		解析成字节数组完成\r\n");
		System.out.println("%%%%%%%%%%%%%%%%结束"
				+ (System.currentTimeMillis() / 100));
		// Each chunk holds a 5-byte header and then 3 bytes per column. Example: 370 columns need
		// 1115 bytes.
		int chunk_size1 = 5 + w1 * 3;
		int chunk_size2 = 5 + (w2 - w1) * 3;
		int chunk_size3 = 5 + (w3 - w2) * 3;
		int chunk_size4 = 5 + (width - w3) * 3;
		int offset = 0;
		int ctItems = 0;
		byte[] chunk1 = new byte[chunk_size1];
		byte[] chunk2 = new byte[chunk_size2];
		byte[] chunk3 = new byte[chunk_size3];
		byte[] chunk4 = new byte[chunk_size4];
		int chunk_index = 5;
		chunk1[0] = 0x1b;
		chunk1[1] = 0x2a;
		chunk1[2] = 0x27;
		// The column count is stored low byte first; 370 becomes 0x72 then 0x01.
		chunk1[3] = (byte) (w1 % 256);
		chunk1[4] = (byte) (w1 / 256);

		chunk2[0] = 0x1b;
		chunk2[1] = 0x2a;
		chunk2[2] = 0x27;
		chunk2[3] = (byte) ((w2 - w1) % 256);
		chunk2[4] = (byte) ((w2 - w1) / 256);

		chunk3[0] = 0x1b;
		chunk3[1] = 0x2a;
		chunk3[2] = 0x27;
		chunk3[3] = (byte) ((w3 - w2) % 256);
		chunk3[4] = (byte) ((w3 - w2) / 256);

		chunk4[0] = 0x1b;
		chunk4[1] = 0x2a;
		chunk4[2] = 0x27;
		chunk4[3] = (byte) ((width - w3) % 256);
		chunk4[4] = (byte) ((width - w3) / 256);
		// Sent at the start of every band. Example: xdata 10 gives 60, stored as 60 and 0.
		byte[] cmd_ready = new byte[5];
		cmd_ready[0] = 0x0d;
		cmd_ready[1] = 0x1b;
		cmd_ready[2] = 0x24;
		// The position xdata*6 is sent low byte first, then high byte.
		cmd_ready[3] = (byte) ((int) (xdata * 6) % 256);
		cmd_ready[4] = (byte) ((int) (xdata * 6) / 256);
		// Bytes 2 and 3 are filled per segment with that segment's column count, and feed is sent
		// in place of a blank segment.
		byte[] feed = new byte[4];
		feed[0] = 0x1b;
		feed[1] = 0x5c;
		// Sent after every band, including bands with no ink.
		byte[] feedline = { 0x1b, 0x4a, 0x18 };

		System.out.println("@@@@@@@@@@@@@@开始"
				+ (System.currentTimeMillis() / 100));
		mylog("		开始发送打印数据，需发送行数:"+(height / 8)+"\r\n");
		int num1 = 0;
		int num2 = 0;
		int num3 = 0;
		int num4 = 0;
		// offset counts bytes per column and grows by 3 per pass, so the loop sends height/24
		// bands. Example: height 2088 gives 261 bytes per column and 87 bands.
		while (offset < height / 8) {
			mylog("		开始发送第"+(offset+1)+"行数据\r\n");
			sendRes=mSmartPrint.Print_Send(cmd_ready);
			mylog("		定位到X位置返回："+sendRes+"\r\n");
			if(sendRes==false)
				return false;
			chunk_index = 5;
			// 打印模块1--------------------------------------------
			for (int x = 0; x < w1; x++) {
				for (int y = 0; y < 3; y++) {
					// For band ctItems and column x, this copies the column's bytes 3*ctItems to
					// 3*ctItems+2. Example: height 2088, band 2, column 5 starts at index 6 +
					// 261*5 = 1311.
					chunk1[chunk_index++] = data[y + 3 * ctItems
							+ (height / 8) * x];
				}
			}
			// 打印模块2--------------------------------------------
			chunk_index = 5;
			for (int x = w1; x < w2; x++) {
				for (int y = 0; y < 3; y++) {
					chunk2[chunk_index++] = data[y + 3 * ctItems
							+ (height / 8) * x];
				}
			}
			// 打印模块3--------------------------------------------
			chunk_index = 5;
			for (int x = w2; x < w3; x++) {
				for (int y = 0; y < 3; y++) {
					chunk3[chunk_index++] = data[y + 3 * ctItems
							+ (height / 8) * x];
				}
			}
			// 打印模块4--------------------------------------------
			chunk_index = 5;
			for (int x = w3; x < width; x++) {
				for (int y = 0; y < 3; y++) {
					chunk4[chunk_index++] = data[y + 3 * ctItems
							+ (height / 8) * x];
				}
			}
			// ---------------------------------------------------------------------------------------------------------------------------
			chunk_index = 5;
			num1 = 0;
			// num1 can only be 0 or 1, because the loop stops at the first non-zero data byte; 1
			// means the segment has ink.
			for (int i = 0; i < w1 * 3; i++) {
				if (chunk1[chunk_index++] != 0) {
					num1++;
					break;
				}
			}
			chunk_index = 5;
			num2 = 0;
			for (int i = 0; i < (w2 - w1) * 3; i++) {
				if (chunk2[chunk_index++] != 0) {
					num2++;
					break;
				}
			}
			chunk_index = 5;
			num3 = 0;
			for (int i = 0; i < (w3 - w2) * 3; i++) {
				if (chunk3[chunk_index++] != 0) {
					num3++;
					break;
				}
			}
			chunk_index = 5;
			num4 = 0;
			for (int i = 0; i < (width - w3) * 3; i++) {
				if (chunk4[chunk_index++] != 0) {
					num4++;
					break;
				}
			}
			// A band that is blank in all four segments sends nothing before the feedline.
			// Otherwise each segment sends either its chunk or a feed of the same width, in
			// left-to-right order, so the four segments together always cover the whole width.
			if (num1 == 0 && num2 == 0 && num3 == 0 && num4 == 0) {

			} else {
				if (num1 == 0) {
					feed[2] = (byte) (w1 % 256);
					feed[3] = (byte) (w1 / 256);
					sendRes = mSmartPrint.Print_Send(feed);
					mylog("		移动打印头1返回："+sendRes+"\r\n");
					if (sendRes == false)
						return false;
				} else{
					sendRes = mSmartPrint.Print_Send(chunk1);
					mylog("		打印模块1返回："+sendRes+"\r\n");
					if (sendRes == false)
						return false;
				}

				if (num2 == 0) {
					feed[2] = (byte) ((w2 - w1) % 256);
					feed[3] = (byte) ((w2 - w1) / 256);
					sendRes = mSmartPrint.Print_Send(feed);
					mylog("		移动打印头2返回："+sendRes+"\r\n");
					if (sendRes == false)
						return false;
				} else{
					sendRes = mSmartPrint.Print_Send(chunk2);
					mylog("		打印模块2返回："+sendRes+"\r\n");
					if (sendRes == false)
						return false;
				}
				if (num3 == 0) {
					feed[2] = (byte) ((w3 - w2) % 256);
					feed[3] = (byte) ((w3 - w2) / 256);
					sendRes = mSmartPrint.Print_Send(feed);
					mylog("		移动打印头3返回："+sendRes+"\r\n");
					if (sendRes == false)
						return false;
				} else{
					sendRes = mSmartPrint.Print_Send(chunk3);
					mylog("		打印模块3返回："+sendRes+"\r\n");
					if (sendRes == false)
						return false;
				}

				if (num4 == 0) {
					feed[2] = (byte) ((width - w3) % 256);
					feed[3] = (byte) ((width - w3) / 256);
					sendRes = mSmartPrint.Print_Send(feed);
					mylog("		移动打印头4返回："+sendRes+"\r\n");
					if (sendRes == false)
						return false;
				} else{
					sendRes = mSmartPrint.Print_Send(chunk4);
					mylog("		打印模块4返回："+sendRes+"\r\n");
					if (sendRes == false)
						return false;
				}
			}
			sendRes = mSmartPrint.Print_Send(feedline);
			mylog("		走纸一行返回："+sendRes+"\r\n");
			if (sendRes == false)
				return false;
			// offset always equals 3*ctItems; offset bounds the loop and ctItems selects the
			// band's bytes.
			offset += 3;
			ctItems++;
		}
		System.out.println("@@@@@@@@@@@@@@结束"
				+ (System.currentTimeMillis() / 100));
		byte[] buf=new byte[1];
		buf[0]=0x0d;
		sendRes=mSmartPrint.Print_Send(buf);
		// When getDevice() returns 1, BT_done is called before the result of the final send is
		// checked, so it runs even if that send failed. Earlier failures return without calling
		// it.
		if(mSmartPrint.getDevice()==1){
			mSmartPrint.BT_done();
		}

		
		mylog("		数据发送完成，发送回车指令返回："+sendRes+"\r\n");
		if (sendRes == false)
			return false;
		
		mylog("	成功发送完毕，函数返回true\r\n");
		return true;
	}
	private boolean mylog(String info){
		// Lines are appended to logdata.txt in the external storage root only if that file already
		// exists, because it is never created here. Each call opens and closes its own stream,
		// writes GB2312 bytes and returns false on any exception; the callers in this class ignore
		// the result.
		File f1=new File(Environment.getExternalStorageDirectory()
		+ "/logdata.txt");
		if(!f1.exists())
			return false;
		try {
			OutputStream os = new FileOutputStream(f1, true);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			bos.write(info.getBytes("GB2312"));
			bos.close();
			os.close();
			return true;
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}
}

/*
 * Builds a ZPL Z64 field for ~DG graphic data: the slice is zlib-compressed by
 * DeflaterOutputStream, Base64-encoded without line breaks, and a CRC-16/XMODEM over the Base64
 * text is added as four upper-case hex digits.
 */
package com.fendario.print;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * ZPL的Z64编码：":Z64:" + Base64(zlib压缩数据) + ":" + CRC-16/XMODEM(四位十六进制)，
 * 用于~DG下载图形数据
 */
public class Z64coder {

	/**
	 * Z64编码
	 * @param data 原始数据
	 * @param offset 起始位置
	 * @param length 长度
	 * @return ASCII字节 ":Z64:<base64>:<crc>"
	 * @throws IOException
	 */
	public static byte[] encode(byte[] data, int offset, int length) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DeflaterOutputStream dout = new DeflaterOutputStream(bout);
		dout.write(data, offset, length);
		// close finishes the deflate stream; without it bout would lack the final compressed
		// block.
		dout.close();
		String b64 = Base64.encodeToString(bout.toByteArray(), Base64.NO_WRAP);
		int crc = crc16(b64.getBytes("US-ASCII"));
		// %04X pads with zeros, so a CRC of 0x1A is written as "001A".
		String out = ":Z64:" + b64 + ":" + String.format("%04X", crc);
		return out.getBytes("US-ASCII");
	}

	/** CRC-16/XMODEM：多项式0x1021，初值0，不反转，无结果异或 */
	private static int crc16(byte[] bytes) {
		int crc = 0;
		for (int i = 0; i < bytes.length; i++) {
			crc ^= (bytes[i] & 0xff) << 8;
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x8000) != 0) {
					crc = (crc << 1) ^ 0x1021;
				} else {
					crc = crc << 1;
				}
				// Shifting an int moves bits above bit 15, so the mask keeps the CRC at 16 bits.
				crc &= 0xffff;
			}
		}
		return crc;
	}
}

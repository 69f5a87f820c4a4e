/*
 * Holds an elliptic-curve public point in a fixed layout: a 4-byte little-endian length, then x
 * and y, each left-padded to 64 bytes. Both constructors take the length from x after stripping at
 * most one leading zero byte, and getBytes joins the three parts.
 */
package com.ralvalor.pki.ra.openapi.core.skf;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ECC公钥格式
 */
public class ECCPUBLICKEYBLOB {

	private byte[] bitLen;				//X坐标去掉前导0后的字节长度，4字节
	private byte[] xCoordinate;				//xCoordinate, 64字节
	private byte[] yCoordinate;				//yCoordinate, 64字节

	public ECCPUBLICKEYBLOB(BigInteger XCoordinate, BigInteger YCoordinate) {

		this.xCoordinate = SKFUtils.fill0Left(XCoordinate.toByteArray(), 64);
		this.yCoordinate = SKFUtils.fill0Left(YCoordinate.toByteArray(), 64);
		// For example, a 32-byte x whose toByteArray has a leading 0 sign byte (33 bytes) yields
		// 32, encoded as 20 00 00 00.
		this.bitLen = SKFUtils.uInt2Bytes(SKFUtils.removeFirst0(XCoordinate.toByteArray()).length);
	}

	public byte[] getBytes() throws IOException {

		byte[] ee = new byte[bitLen.length + xCoordinate.length + yCoordinate.length];
		System.arraycopy(bitLen, 0, ee, 0, bitLen.length);
		System.arraycopy(xCoordinate, 0, ee, bitLen.length, xCoordinate.length);
		System.arraycopy(yCoordinate, 0, ee, bitLen.length + xCoordinate.length, yCoordinate.length);
		return ee;
	}

	public ECCPUBLICKEYBLOB(byte[] X, byte[] Y) {
		this.xCoordinate = SKFUtils.fill0Left(X,64);
		this.yCoordinate = SKFUtils.fill0Left(Y,64);
		this.bitLen = SKFUtils.uInt2Bytes(SKFUtils.removeFirst0(X).length);
	}

}

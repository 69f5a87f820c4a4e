/*
 * Converts an ASN.1 sequence of two integer coordinates, a hash and a ciphertext into a flat byte
 * layout. The constructor reads the four elements in that order and left-pads each coordinate to
 * 64 bytes. getBytes then joins x, y, the hash, a 4-byte length and the ciphertext. getInstance
 * accepts either an existing blob or a sequence.
 */
package com.ralvalor.pki.ra.openapi.core.skf;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * ECC 密文格式
 */
public class ECCCIPHERBLOB {
	private byte[] xCoordinate;		//x坐标，固定64字节
	private byte[] yCoordinate;		//y坐标，固定64字节

	private byte[] hash;					//hash值
	private byte[] cipherLen;			//密文字节个数，4字节
	private byte[] cipher;					//密文


	public ECCCIPHERBLOB(ASN1Sequence seq) {
		Enumeration<?> e = seq.getObjects();
		// BigInteger.toByteArray may add a sign byte or return fewer than 64 bytes, and fill0Left
		// right-aligns the value in a 64-byte array. A coordinate longer than 64 bytes makes that
		// copy throw.
		this.xCoordinate = SKFUtils.fill0Left(((ASN1Integer) e.nextElement()).getValue()
				.toByteArray(), 64);
		this.yCoordinate = SKFUtils.fill0Left(((ASN1Integer) e.nextElement()).getValue()
				.toByteArray(), 64);
		this.hash = ((ASN1OctetString) e.nextElement()).getOctets();
		this.cipher = ((ASN1OctetString) e.nextElement()).getOctets();
		// The length is taken from the ciphertext itself, not read from the sequence, and stored
		// little-endian in 4 bytes. For example, a 16-byte cipher gives 10 00 00 00.
		this.cipherLen = SKFUtils.uInt2Bytes(this.cipher.length);
	}


	public byte[] getBytes() throws IOException {
		byte[] ee = new byte[xCoordinate.length + yCoordinate.length
				+ hash.length + cipher.length+cipherLen.length];
		System.arraycopy(xCoordinate, 0, ee, 0, xCoordinate.length);
		System.arraycopy(yCoordinate, 0, ee, xCoordinate.length,
				yCoordinate.length);
		System.arraycopy(hash, 0, ee, xCoordinate.length + yCoordinate.length,
				hash.length);
		// The length goes between the hash and the ciphertext, so the output order differs from
		// the field declaration order.
		System.arraycopy(cipherLen, 0, ee, xCoordinate.length + yCoordinate.length + hash.length,
				cipherLen.length);
		System.arraycopy(cipher, 0, ee, xCoordinate.length + yCoordinate.length
				+ hash.length + cipherLen.length, cipher.length);

		return ee;
	}


	public static ECCCIPHERBLOB getInstance(Object obj) {
		if (obj instanceof ECCCIPHERBLOB) {
			return (ECCCIPHERBLOB) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new ECCCIPHERBLOB((ASN1Sequence) obj);
		}
		throw new IllegalArgumentException("unknown object in factory: "
				+ obj.getClass().getName());
	}

}

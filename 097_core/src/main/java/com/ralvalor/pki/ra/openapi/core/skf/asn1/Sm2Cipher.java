/*
 * Models the DER SM2Cipher structure (x, y, hash, cipherText) as an ASN1Object and converts SM2
 * ciphertext between that form and the raw 0x04||x||y||cipher||hash byte layout. Parsing goes
 * through getInstance and the sequence constructor, and encoding through toASN1Primitive in the
 * same field order, so a parsed value encodes back to the same four-element sequence. The
 * convertToASN1 overloads first resolve an ECCurve, either from a public key or from a curve name.
 * They then split the raw bytes into the C1 point, the cipher part and a trailing hash of
 * digestSize bytes. pieceC1C2C3 and splitC1C2C3 are static byte-level helpers that join and split
 * that raw layout without using the ASN.1 fields.
 */
package com.ralvalor.pki.ra.openapi.core.skf.asn1;

import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * 保存 ASN.1 定义的 SM2 加密结果，由两个 Integer 和两个 OCTET STRING 组成。
 *
 *     SM2Cipher ::= SEQUENCE {
 *   	  xCoordinate   INTEGER,
 *   	  yCoordinate   INTEGER,
 *   	  hash          OCTET STRING,
 *   	  cipherText    OCTET STRING
 *     }
 */
public class Sm2Cipher extends ASN1Object {
	
    /**
     * The four fields are held in the sequence order; the two coordinates are stored as INTEGERs
     * and the other two as OCTET STRINGs.
     */
    private ASN1Integer xCoordinate;
    private ASN1Integer yCoordinate;
    private ASN1OctetString hash;
    private ASN1OctetString cipherText;
	
    /**
     * An existing Sm2Cipher is returned as is, and null yields null. Anything else must be
     * accepted by ASN1Sequence.getInstance, such as DER bytes or a sequence object.
     */
    public static Sm2Cipher getInstance(Object obj) {
		if (obj instanceof Sm2Cipher)
			return (Sm2Cipher) obj;
		if (obj != null)
			return new Sm2Cipher(ASN1Sequence.getInstance(obj));
		return null;
	}

	/**
	 * Elements are read strictly by position: fewer than four makes nextElement throw
	 * NoSuchElementException, and elements after the fourth are ignored.
	 */
	public Sm2Cipher(ASN1Sequence sm2Asn1Sequence) {
		Enumeration<?> e = sm2Asn1Sequence.getObjects();
		xCoordinate = ASN1Integer.getInstance(e.nextElement());
		yCoordinate = ASN1Integer.getInstance(e.nextElement());
		hash = ASN1OctetString.getInstance(e.nextElement());
		cipherText = ASN1OctetString.getInstance(e.nextElement());
	}

	public Sm2Cipher(ASN1Integer xCoordinate, ASN1Integer yCoordinate, ASN1OctetString hash, ASN1OctetString cipherText) {
		super();
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;
		this.hash = hash;
		this.cipherText = cipherText;
	}

	public Sm2Cipher(byte[] xCoordinate, byte[] yCoordinate, byte[] hash, byte[] cipherText) {
	    super();
	    // The bytes are read as unsigned big-endian, so a leading byte of 0x80 or higher still
	    // gives a positive coordinate.
	    this.xCoordinate = new ASN1Integer(BigIntegers.fromUnsignedByteArray(xCoordinate));
	    this.yCoordinate = new ASN1Integer(BigIntegers.fromUnsignedByteArray(yCoordinate));
	    this.hash = new DEROctetString(hash);
	    this.cipherText = new DEROctetString(cipherText);

	}

	public BigInteger getxCoordinate() {
		// getPositiveValue reads the INTEGER content as unsigned, so the returned coordinate is
		// never negative.
		return xCoordinate.getPositiveValue();
	}

	public BigInteger getyCoordinate() {
		return yCoordinate.getPositiveValue();
	}

	public byte[] getHash() {
		return hash.getOctets();
	}

	public byte[] getCipherText() {
		return cipherText.getOctets();
	}
	
	@Override
	public ASN1Primitive toASN1Primitive() {
	    // Adding the fields in x, y, hash, cipherText order matches the order the sequence
	    // constructor reads, which keeps encoding and parsing symmetric.
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    v.add(xCoordinate);
	    v.add(yCoordinate);
	    v.add(hash);
	    v.add(cipherText);

	    return new DERSequence(v);
	}


	/**
	 * 将 SM2 密文转为 ASN.1 格式<br>
	 * publicKey SM2算法的公钥对象 <br>
	 * ciphertext 加密后的结果，格式为 0x04||x||y||cipher||hash <br>
	 * digestSize 摘要的长度 <br>
	 * 
	 * @return 返回 ASN_SM2Cipher 格式的密文
	 */
	public static ASN1SM2Cipher convertToASN1(ECPublicKey publicKey, byte[] ciphertext,int digestSize) throws IOException {
		// The JCA key is converted to BouncyCastle key parameters only to obtain its curve; the
		// conversion itself happens in the curve overload.
		ECKeyParameters ecKeyParameters = (ECKeyParameters) GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
		ECCurve curve = ecKeyParameters.getParameters().getCurve();
		return convertToASN1(curve, ciphertext, digestSize);
	}

	public static ASN1SM2Cipher convertToASN1(String stdName, byte[] ciphertext,int digestSize) {
		ECCurve curve = GMSSLECUtils.getECCurve(stdName);
		return convertToASN1(curve, ciphertext, digestSize);
	}

	/**
	 * Expects the C1||C2||C3 layout with an uncompressed C1 point at the start and the hash at the
	 * end. For a 256-bit field, curveLength is (256+7)/8 = 32 and C1 is 65 bytes, so a 200-byte
	 * input with digestSize 32 leaves a 103-byte cipher part between them.
	 */
	public static ASN1SM2Cipher convertToASN1(ECCurve curve, byte[] ciphertext,int digestSize) {
		int offSet = 0;
		// C1 为 0x04 开头的非压缩点，这里需要和编码是相对应的
		int curveLength = (curve.getFieldSize() + 7) / 8;
		byte[] c1 = new byte[curveLength * 2 + 1];
		System.arraycopy(ciphertext, offSet, c1, 0, c1.length);
		// The coordinates are re-encoded from the decoded point, so xBytes and yBytes always have
		// the curve's fixed field length.
		ECPoint c1P = curve.decodePoint(c1);
		byte[] xBytes = c1P.getXCoord().getEncoded();
		byte[] yBytes = c1P.getYCoord().getEncoded();
		// If the input is shorter than C1 plus the digest, this length is negative and the array
		// allocation below throws NegativeArraySizeException.
		int cipherLength = ciphertext.length - c1.length - digestSize;
		// 然后是解析密文值
		byte[] cipher = new byte[cipherLength];
		System.arraycopy(ciphertext, c1.length, cipher, 0, cipherLength);
		byte[] hash = new byte[digestSize];
		System.arraycopy(ciphertext, (ciphertext.length - digestSize), hash, 0, digestSize);
		return new ASN1SM2Cipher(xBytes, yBytes, hash, cipher);
	}
	
    /**
     * c1c2c3 --转换-> 0x04||xBytes||yBytes||cipher||hash
     */
    public static byte[] pieceC1C2C3(byte[] xBytes, byte[] yBytes, byte[] hash, byte[] cipher) {
        // The output is one prefix byte plus all parts. For example, 32-byte coordinates, a
        // 10-byte cipher and a 32-byte hash give 107 bytes.
        int c1Len = 1 + xBytes.length + yBytes.length + cipher.length + hash.length;
        byte[] _c1 = new byte[c1Len];

        int p = 0;

        // 0x04 marks the point as uncompressed, which the C1 parsing in convertToASN1 expects.
        byte[] uncompressed = new byte[]{(byte) 0x04};
        System.arraycopy(uncompressed, 0, _c1, p, uncompressed.length);
        p += uncompressed.length;

        System.arraycopy(xBytes, 0, _c1, p, xBytes.length);
        p += xBytes.length;

        System.arraycopy(yBytes, 0, _c1, p, yBytes.length);
        p += yBytes.length;

        System.arraycopy(cipher, 0, _c1, p, cipher.length);
        p += cipher.length;

        System.arraycopy(hash, 0, _c1, p, hash.length);
        return _c1;

    }

    /**
     * c1c2c3 --转换->  c1(xBytes||yBytes) c2 c3(hash)
     */
    public static byte[][] splitC1C2C3(int curveLength, int digestSize, byte[] cipher) {
        int inOff = 0;
        byte[] xBytes = new byte[(curveLength-1)/2];
        byte[] yBytes = new byte[(curveLength-1)/2];
        byte[] c = new byte[cipher.length - curveLength - digestSize];
        byte[] hash = new byte[digestSize];

        // Offsets are kept without the prefix byte, and the +1 on each copy skips it. That means x
        // starts at 1, y at 33, the cipher part at 65 and the hash at 75 in the 107-byte example.
        System.arraycopy(cipher, inOff+1, xBytes, 0, xBytes.length);
        inOff += xBytes.length;

        System.arraycopy(cipher, inOff+1,yBytes, 0, yBytes.length);
        inOff += yBytes.length;

        System.arraycopy(cipher, inOff+1, c, 0, c.length);
        inOff += c.length;

        System.arraycopy(cipher, inOff+1, hash, 0, hash.length);

        return new byte[][]{xBytes, yBytes, c, hash};

    }
}

/*
 * Converts SM2 ciphertext between the raw layout 0x04 || x || y || C2 || C3 and an ASN.1 SEQUENCE
 * of x, y, hash and ciphertext. The convertToASN1 overloads get a curve from a public key or a
 * curve name and then pass it to the curve-based version. That version slices the raw bytes and
 * builds the object through the byte-array constructor. The sequence constructor and
 * toASN1Primitive use the same fixed field order, so an encoded object parses back into the same
 * fields. pieceC1C2C3 and splitC1C2C3 join and cut the raw layout without any ASN.1.
 */
package com.ralvalor.pki.gmssl.asn1.crypto;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASN1SM2Cipher extends ASN1Object {
    private static Logger logger = LoggerFactory.getLogger(ASN1SM2Cipher.class);

    private ASN1Integer xCoordinate;
    private ASN1Integer yCoordinate;
    private ASN1OctetString hash;
    private ASN1OctetString cipherText;

    /**
     * Returns an existing instance unchanged, parses any other non-null object through
     * ASN1Sequence.getInstance, and maps null to null.
     */
    public static ASN1SM2Cipher getInstance(Object o) {
        if (o instanceof ASN1SM2Cipher) {
            return (ASN1SM2Cipher) o;
        }

        if (o != null) {
            return new ASN1SM2Cipher(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    /**
     * Reads the first four elements in order x, y, hash, ciphertext; any further elements are
     * ignored, and a sequence with fewer than four makes nextElement throw.
     */
    public ASN1SM2Cipher(ASN1Sequence sm2Asn1Sequence) {
        Enumeration e = sm2Asn1Sequence.getObjects();

        xCoordinate = ASN1Integer.getInstance(e.nextElement());
        yCoordinate = ASN1Integer.getInstance(e.nextElement());
        hash = ASN1OctetString.getInstance(e.nextElement());
        cipherText = ASN1OctetString.getInstance(e.nextElement());
    }

    public ASN1SM2Cipher(
            ASN1Integer xCoordinate,
            ASN1Integer yCoordinate,
            ASN1OctetString hash,
            ASN1OctetString cipherText) {
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.hash = hash;
        this.cipherText = cipherText;
    }

    /**
     * Coordinates are read as unsigned big-endian, so a leading byte with its top bit set still
     * gives a positive integer; hash and ciphertext are wrapped as DER octet strings.
     */
    public ASN1SM2Cipher(byte[] x, byte[] y, byte[] hash, byte[] cipherText) {
        this.xCoordinate = new ASN1Integer(BigIntegers.fromUnsignedByteArray(x));
        this.yCoordinate = new ASN1Integer(BigIntegers.fromUnsignedByteArray(y));
        this.hash = new DEROctetString(hash);
        this.cipherText = new DEROctetString(cipherText);
    }

    /**
     * getPositiveValue reads the stored integer as unsigned, matching how the byte-array
     * constructor built it.
     */
    public BigInteger getxCoordinate() {
        return this.xCoordinate.getPositiveValue();
    }

    public BigInteger getyCoordinate() {
        return this.yCoordinate.getPositiveValue();
    }

    public byte[] getHash() {
        return this.hash.getOctets();
    }

    public byte[] getCipherText() {
        return this.cipherText.getOctets();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Hash is added before ciphertext, so the ASN.1 order is x, y, C3, C2 while the raw layout
        // puts C2 before C3.
        ASN1EncodableVector vector = new ASN1EncodableVector();

        vector.add(this.xCoordinate);
        vector.add(this.yCoordinate);
        vector.add(this.hash);
        vector.add(this.cipherText);

        return new DERSequence(vector);
    }

    public static ASN1SM2Cipher convertToASN1(ECPublicKey publicKey, byte[] ciphertext, int digestSize) throws IOException {
        ECKeyParameters ecKeyParameters;
        ecKeyParameters = (ECKeyParameters) GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        ECCurve curve = ecKeyParameters.getParameters().getCurve();

        return convertToASN1(curve, ciphertext, digestSize);
    }

    public static ASN1SM2Cipher convertToASN1(String stdName, byte[] ciphertext, int digestSize) {
        ECCurve ecCurve = GMSSLECUtils.getECCurve(stdName);

        return convertToASN1(ecCurve, ciphertext, digestSize);
    }

    /**
     * 将 C1C2C3 格式的密文转换为 ASN.1 结构
     */
    public static ASN1SM2Cipher convertToASN1(ECCurve curve, byte[] ciphertext, int digestSize) {
        int inOff = 0;

        // Bytes per coordinate, rounded up: a 256-bit field gives (256 + 7) / 8 = 32, so C1 is 32
        // * 2 + 1 = 65 bytes.
        int elementFiledSize = (curve.getFieldSize() + 7) / 8;

        // C1 为未压缩点编码: 0x04 || x || y
        byte[] c1 = new byte[elementFiledSize * 2 + 1];
        System.arraycopy(ciphertext, inOff, c1, 0, c1.length);
        ECPoint c1P = curve.decodePoint(c1);

        byte[] c2;
        byte[] c3;

        // x and y come from the decoded point rather than from the raw slice, so they are encoded
        // at the curve's field length.
        byte[] xb = c1P.getXCoord().getEncoded();
        byte[] yb = c1P.getYCoord().getEncoded();

        // Whatever lies between C1 and the trailing digest is C2: a 100-byte input with a 65-byte
        // C1 and a 32-byte digest leaves 100 - 65 - 32 = 3 bytes; an input shorter than C1 plus
        // the digest gives a negative length, and the array allocation throws.
        int plaintextLength = ciphertext.length - c1.length - digestSize;

        c2 = new byte[plaintextLength];
        System.arraycopy(ciphertext, c1.length, c2, 0, plaintextLength);

        c3 = new byte[digestSize];
        System.arraycopy(ciphertext, ciphertext.length - digestSize, c3, 0, digestSize);

        return new ASN1SM2Cipher(xb, yb, c3, c2);
    }

    /**
     * 拼接为 0x04 || x || y || cipher || hash
     */
    public static byte[] pieceC1C2C3(byte[] x, byte[] y, byte[] hash, byte[] cipher) {
        // The hash parameter comes before cipher in the signature, but the output puts cipher
        // first and hash last; with 32-byte x and y, a 3-byte cipher and a 32-byte hash, len is
        // 100, cipher starts at 65 and hash at 68.
        int len = 1 + x.length + y.length + hash.length + cipher.length;
        byte[] ciphertext = new byte[len];

        ciphertext[0] = 0x04;

        System.arraycopy(x, 0, ciphertext, 1, x.length);
        System.arraycopy(y, 0, ciphertext, 1 + x.length, y.length);
        System.arraycopy(cipher, 0, ciphertext, 1 + x.length + y.length, cipher.length);
        System.arraycopy(hash, 0, ciphertext, 1 + x.length + y.length + cipher.length, hash.length);

        return ciphertext;
    }

    /**
     * @param curveLen C1 编码长度（含 0x04 前缀）
     * @param hashLen  hash消息长度
     * @return x, y, c2, hash
     */
    public static byte[][] splitC1C2C3(int curveLen, int hashLen, byte[] cipher) {
        // 0x04 + x + y + c2 + hash
        int xyLen = (curveLen - 1) / 2;
        // curveLen counts the 0x04 prefix, so 65 gives xyLen (65 - 1) / 2 = 32; the prefix byte
        // itself is skipped and never checked.
        byte[] x = new byte[xyLen];
        byte[] y = new byte[xyLen];
        // C2 is whatever remains after C1 and the hash: for the 100-byte example with curveLen 65
        // and hashLen 32 it is 3 bytes.
        byte[] c = new byte[cipher.length - curveLen - hashLen];
        byte[] hash = new byte[hashLen];
        // 截取x
        System.arraycopy(cipher, 0x01, x, 0, x.length);
        // 截取y
        System.arraycopy(cipher, 0x01 + x.length, y, 0, y.length);
        // 截取c2
        System.arraycopy(cipher, 0x01 + x.length + y.length, c, 0, c.length);
        // 截取hash
        System.arraycopy(cipher, 0x01 + x.length + y.length + c.length, hash, 0, hash.length);

        // Returns x, y, C2, hash, the order pieceC1C2C3 writes them in, not its argument order,
        // where hash precedes cipher.
        return new byte[][]{x, y, c, hash};
    }

}

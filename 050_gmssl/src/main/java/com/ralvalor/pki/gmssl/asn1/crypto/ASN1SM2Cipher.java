/*
 * Models an SM2 ciphertext as a four-field DER SEQUENCE (x, y, hash, ciphertext) and converts
 * between that and the raw byte form 04||x||y||C2||C3. convertToASN1 gets the curve from a public
 * key or a curve name, slices the raw bytes by the field byte length and a caller-given digest
 * size, and builds the ASN.1 object. pieceC1C2C3 and splitC1C2C3 join and cut the raw form from
 * separate parts. The raw form puts the encrypted data (C2) before the hash (C3), while the ASN.1
 * form puts the hash first.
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

/**
 * @project: gmssl
 * @description: 表示SM2密文的ASN.1类
 */
public class ASN1SM2Cipher extends ASN1Object{

    private static Logger logger = LoggerFactory.getLogger(ASN1SM2Cipher.class);

    /**
     * The coordinates are stored as ASN.1 INTEGERs, so their fixed field width is not kept: an x
     * whose first byte is zero comes back from getxCoordinate as a shorter number, and a caller
     * rebuilding C1 must left-pad it to the field byte length.
     */
    private ASN1Integer xCoordinate;
    private ASN1Integer yCoordinate;
    private ASN1OctetString hash;
    private ASN1OctetString cipherText;

    public static ASN1SM2Cipher getInstance(Object obj) {
        if (obj instanceof ASN1SM2Cipher) {
            return (ASN1SM2Cipher) obj;
        } else {
            // Anything that is not already this type goes through ASN1Sequence.getInstance; null
            // in gives null out.
            return obj != null ? new ASN1SM2Cipher(ASN1Sequence.getInstance(obj)) : null;
        }
    }

    public ASN1SM2Cipher(ASN1Sequence sm2Asn1Sequence){
        // Elements are read strictly in the order x, y, hash, ciphertext. A sequence with fewer
        // than four makes nextElement throw, and elements past the fourth are ignored.
        Enumeration e = sm2Asn1Sequence.getObjects();
        xCoordinate = ASN1Integer.getInstance(e.nextElement());
        yCoordinate = ASN1Integer.getInstance(e.nextElement());
        hash = ASN1OctetString.getInstance(e.nextElement());
        cipherText = ASN1OctetString.getInstance(e.nextElement());
    }

    public ASN1SM2Cipher(ASN1Integer xCoordinate,ASN1Integer yCoordinate,ASN1OctetString hash,ASN1OctetString cipherText){
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.hash = hash;
        this.cipherText = cipherText;
    }

    public ASN1SM2Cipher(byte[] x, byte[] y, byte[] hash,byte[] cipherText){
        // The coordinate bytes are read as unsigned big-endian, so a set top bit does not make the
        // INTEGER negative.
        this.xCoordinate = new ASN1Integer(BigIntegers.fromUnsignedByteArray(x));
        this.yCoordinate = new ASN1Integer(BigIntegers.fromUnsignedByteArray(y));
        this.hash = new DEROctetString(hash);
        this.cipherText = new DEROctetString(cipherText);
    }

    public BigInteger getxCoordinate(){
        return xCoordinate.getPositiveValue();
    }

    public BigInteger getyCoordinate(){
        return yCoordinate.getPositiveValue();
    }

    public byte[] getHash(){
        return hash.getOctets();
    }

    public byte[] getCipherText(){
        return cipherText.getOctets();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(this.xCoordinate);
        vector.add(this.yCoordinate);
        vector.add(this.hash);
        vector.add(this.cipherText);
        return new DERSequence(vector);
    }

    /**
     *  C1是椭圆曲线上的点，即用随机数k计算出kG；
     *  C2是明文使用密钥进行加密后的密文；
     *  C3是杂凑值。
     * @param  pub 公钥
     * @param  cipher C1C2C3的字节数组
     * @param digestSize HASH算法的字节长度
     * @return ASN.1格式的SM2密文
     * @throws IOException
     */
    public static ASN1SM2Cipher convertToASN1(ECPublicKey pub, byte[] cipher, int digestSize) throws IOException {
        // Only the curve of the key's domain parameters is used, not the public point.
        ECKeyParameters ecKeyParameters = (ECKeyParameters)GMSSLX509Utils.convertECPublicKeyParameters(pub);
        ECCurve curve = ecKeyParameters.getParameters().getCurve();
        return convertToASN1(curve,cipher,digestSize);
    }

    public static ASN1SM2Cipher convertToASN1(String stdName, byte[] cipher, int digestSize) {
        ECCurve ecCurve = GMSSLECUtils.getECCurve(stdName);
        return convertToASN1(ecCurve,cipher,digestSize);
    }

    public static ASN1SM2Cipher convertToASN1(ECCurve curve, byte[] cipher, int digestSize) {
        //C1是04||椭圆曲线上的点，即用随机数k计算出kG
        int curveLength = (curve.getFieldSize() + 7) / 8;
        //解析出C1中的x坐标和y坐标
        byte[] c1 = new byte[curveLength * 2 + 1];//C1字节数组
        // C1 is the prefix byte plus two field-width coordinates. For a 256-bit field, curveLength
        // is (256+7)/8 = 32, so the first 1 + 2*32 = 65 bytes of cipher are copied out.
        System.arraycopy(cipher, 0, c1, 0, c1.length);
        ECPoint c1P = curve.decodePoint(c1);
        // The coordinates are re-encoded at full field width, leading zeros included.
        byte[] xb = c1P.getXCoord().getEncoded();
        byte[] yb = c1P.getYCoord().getEncoded();

        // C2 is whatever lies between C1 and the trailing digest. A 100-byte input on a 256-bit
        // curve with a 32-byte digest gives 100 - 65 - 32 = 3 bytes. An input shorter than C1 plus
        // the digest makes this size negative, and the allocation throws.
        byte[] c2 = new byte[cipher.length - c1.length - digestSize];//C2字节数组
        System.arraycopy(cipher, c1.length, c2, 0, c2.length);

        byte[] c3 = new byte[digestSize];
        System.arraycopy(cipher, cipher.length - digestSize, c3, 0, c3.length);

        // The last digestSize bytes (C3) go into the hash slot and the middle bytes (C2) into the
        // ciphertext slot, matching the ASN.1 field order.
        return new ASN1SM2Cipher(xb,yb,c3,c2);
    }

    public static byte[] pieceC1C2C3(byte[] x, byte[] y, byte[] hash, byte[] cipher) {
        byte[] ciphertext = new byte[1 + x.length + y.length + hash.length + cipher.length];
        // 0x04 marks an uncompressed point; x and y must already be padded to the field width,
        // since their lengths are copied as given.
        ciphertext[0] = 0x04;
        System.arraycopy(x, 0, ciphertext, 1, x.length);
        System.arraycopy(y, 0, ciphertext, 1 + x.length, y.length);
        System.arraycopy(cipher, 0, ciphertext, 1 + x.length + y.length, cipher.length);
        System.arraycopy(hash, 0, ciphertext, 1 + x.length + y.length + cipher.length, hash.length);
        return ciphertext;
    }

    public static byte[][] splitC1C2C3(int curveLen, int hashLen, byte[] cipher) {
        // curveLen is the whole C1 length including the leading byte: 65 gives (65-1)/2 = 32 bytes
        // per coordinate, and the leading byte itself is skipped.
        int xyLen = (curveLen - 1)/2;
        byte[] x = new byte[xyLen];
        byte[] y = new byte[xyLen];
        byte[] c = new byte[cipher.length - curveLen - hashLen];
        byte[] hash = new byte[hashLen];
        System.arraycopy(cipher, 1, x, 0, x.length);
        System.arraycopy(cipher, 1 + x.length, y, 0, y.length);
        System.arraycopy(cipher, 1 + x.length + y.length, c, 0, c.length);
        System.arraycopy(cipher, 1 + x.length + y.length + c.length, hash, 0, hash.length);
        return new byte[][] { x, y, c, hash };
    }

}

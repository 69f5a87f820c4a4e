/*
 * Converts elliptic-curve key material between raw forms and JCA key objects, and DER-encodes and
 * decodes (r, s) signature pairs. The raw forms are private scalars, affine coordinates, SEC1
 * point encodings, Base64 bit strings, PKCS#8 and SubjectPublicKeyInfo. Most conversions look up
 * the curve by name in ECNamedCurveTable, build a point or scalar spec on that curve, and hand it
 * to a BC KeyFactory or BCECPublicKey. Public keys are derived from a private scalar d as d·G on
 * the named curve. The static block registers the BC provider, which the methods that request
 * provider "BC" by name depend on; it runs when the class loads, before any of these methods.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jcajce.util.DefaultJcaJceHelper;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 椭圆曲线工具
 */
public class GMSSLECUtils {

    private static Logger logger = LoggerFactory.getLogger(GMSSLECUtils.class);

    // 椭圆曲线密钥长度位数
    public static final int ECC_KEY_BITS = 256;
    // 算法名称
    public static final String ECC_ALGORITHM_NAME = "EC";

    // 国密SM2曲线
    public static final ASN1ObjectIdentifier sm2p256v1 = GMObjectIdentifiers.sm2p256v1;

    // 美国政府标准-NISTP-256:secp256r1(prime256v1)曲线
    public static final ASN1ObjectIdentifier nistp256r1 = SECObjectIdentifiers.secp256r1;

    // 国密SM2曲线名称
    public static final String SM2p256 = GMNamedCurves.getName(sm2p256v1);

    // 美国政府标准-NISTP-256:secp256r1(prime256v1)曲线名称,该曲线算法与国密SM2算法秘钥长度一致
    public static final String NISTp256 = NISTNamedCurves.getName(nistp256r1);

    static {
        // 添加BC安全库支持
        if (Security.getProvider("BC") == null) {
            // The null check keeps a second instance from being added. Calls here name "BC"
            // explicitly, so where addProvider places it in the provider order does not matter to
            // them.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 按曲线名称创建秘钥对
     */
    public static KeyPair generateKeyPair(String stdName) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // stdName is a curve name such as the SM2p256 or NISTp256 constants; initialize rejects a
        // name the provider does not know with InvalidAlgorithmParameterException.
        KeyPairGenerator kpGen = KeyPairGenerator.getInstance(ECC_ALGORITHM_NAME, "BC");
        kpGen.initialize(new ECGenParameterSpec(stdName), new SecureRandom());
        return kpGen.generateKeyPair();
    }

    public static ECCurve getECCurve(ECPublicKey publicKey) {
        return getECParameterSpec(publicKey).getCurve();
    }

    public static ECParameterSpec getECParameterSpec(ECPublicKey publicKey) {
        // Converts the JCA parameter spec carried by the key into BC's ECParameterSpec, which is
        // what gives getECCurve access to BC's ECCurve.
        return EC5Util.convertSpec(publicKey.getParams());
    }

    public static ECCurve getECCurve(ASN1ObjectIdentifier oid) {
        return getX9ECParameters(oid).getCurve();
    }

    public static ECCurve getECCurve(String stdName) {
        return getX9ECParameters(stdName).getCurve();
    }

    /**
     * 按曲线OID获取椭圆曲线参数
     *
     * @return the elliptic curve
     */
    public static X9ECParameters getX9ECParameters(ASN1ObjectIdentifier oid) {
        return ECUtil.getNamedCurveByOid(oid);
    }


    public static X9ECParameters getX9ECParameters(String stdName) {
        return ECUtil.getNamedCurveByName(stdName);
    }

    public static byte[] derEncodeSignature(byte[] r, byte[] s) throws IOException {
        // The bytes are read as unsigned big-endian, so a leading byte such as 0x80 still yields a
        // positive integer.
        return derEncodeSignature(BigIntegers.fromUnsignedByteArray(r), BigIntegers.fromUnsignedByteArray(s));
    }

    public static byte[] derEncodeSignature(BigInteger r, BigInteger s) throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
        // Produces SEQUENCE { INTEGER r, INTEGER s }. DER integers are signed, so an r whose top
        // bit is set is written with an extra leading zero byte; a 32-byte r of that kind takes 33
        // content bytes.
        return new DERSequence(v).getEncoded(ASN1Encoding.DER);
    }

    public static byte[][] derDecodeSignature(byte[] signature) throws IOException {
        BigInteger[] bigIntegers = derDecodeSign(signature);
        if (bigIntegers == null) {
            return null;
        }
        // asUnsignedByteArray gives the minimal length with no sign byte. The arrays are therefore
        // not a fixed width: an r below 2^248 comes back shorter than 32 bytes.
        return new byte[][]{ BigIntegers.asUnsignedByteArray(bigIntegers[0]), BigIntegers.asUnsignedByteArray(bigIntegers[1]) };
    }

    public static BigInteger[] derDecodeSign(byte[] signature) throws IOException {
        // Malformed bytes, or a top-level element that is not a SEQUENCE, surface as exceptions.
        // Null is returned only for a wrong element count or a non-canonical encoding.
        ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(signature));
        if (seq.size() != 2) {
            return null;
        }

        // Each element must be an ASN.1 INTEGER; any other type makes getInstance throw.
        BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();

        // 重新编码比对，拒绝非规范DER编码
        byte[] expectedEncoding = derEncodeSignature(r, s);
        // Re-encoding and comparing accepts only the exact DER form of (r, s). Redundant leading
        // zero bytes, long-form lengths or trailing bytes change the bytes or the length, so the
        // comparison fails and null is returned.
        if (!Arrays.constantTimeAreEqual(expectedEncoding, signature)) {
            return null;
        }

        return new BigInteger[]{r, s};
    }


    public static PublicKey convertECPublicKey(byte[] x, byte[] y, String stdName) throws Exception {
        return convertECPublicKey(BigIntegers.fromUnsignedByteArray(x), BigIntegers.fromUnsignedByteArray(y), stdName);
    }

    /**
     * Same steps as convertPublicKey(BigInteger, BigInteger, String): look up the named curve,
     * build the affine point, wrap it in a BC public key.
     */
    public static PublicKey convertECPublicKey(BigInteger x, BigInteger y, String stdName) throws Exception {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        ECCurve curve = ecParameterSpec.getCurve();
        // createPoint takes the affine x and y on this curve as given; the prefix-based length
        // checks in convertPublicKey(byte[], String) do not apply on this path.
        ECPoint point = curve.createPoint(x, y);
        return convertECPublicKey(ecParameterSpec, point, stdName);
    }

    public static PublicKey convertECPublicKey(ECParameterSpec ecParameterSpec, ECPoint ecPoint, String stdName) throws Exception {
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        // The named spec keeps the curve name in the key, so its parameters stay named rather
        // than explicit.
        return new BCECPublicKey(ECC_ALGORITHM_NAME, ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    public static PrivateKey convertECPrivateKey(byte[] s, String stdName) throws Exception {
        return convertECPrivateKey(BigIntegers.fromUnsignedByteArray(s), stdName);
    }

    public static PrivateKey convertECPrivateKey(BigInteger s, String stdName) throws Exception {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(s, ecParameterSpec);
        // Scalar s goes into the spec as supplied; it is not range-checked here before the BC
        // KeyFactory builds the key.
        KeyFactory keyFactory = KeyFactory.getInstance(GMSSLECUtils.ECC_ALGORITHM_NAME, "BC");
        return keyFactory.generatePrivate(privateKeySpec);
    }

    public static KeyPair convertECKeyPair(byte[] s, String stdName) throws Exception {
        return convertECKeyPair(BigIntegers.fromUnsignedByteArray(s), stdName);
    }

    public static KeyPair convertECKeyPair(BigInteger s, String stdName) throws Exception {
        // Delegates to convertKeyPair, which also derives the matching public key as s·G.
        return convertKeyPair(s, stdName);
    }

    public static KeyPair convertECKeyPair(PrivateKey key, String stdName) throws Exception {
        // The public key is computed on the curve named by stdName, not read from the key's own
        // parameters. stdName must name the curve the key belongs to, or the pair will not match.
        PublicKey publicKey = convertECPublicKey(key, stdName);
        return new KeyPair(publicKey, key);
    }

    public static PublicKey convertECPublicKey(PrivateKey key, String stdName) throws Exception {
        return convertPublicKey(key, stdName);
    }


    public static PublicKey convertECPublicKey(SubjectPublicKeyInfo publicKeyInfo) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        // The KeyFactory is chosen by the algorithm OID inside the SubjectPublicKeyInfo and found
        // through the default provider lookup, not forced to BC.
        KeyFactory keyFactory = new DefaultJcaJceHelper().createKeyFactory(publicKeyInfo.getAlgorithm().getAlgorithm().getId());
        // X509EncodedKeySpec expects the encoded SubjectPublicKeyInfo structure, which is what
        // getEncoded yields here.
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyInfo.getEncoded());
        PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        return publicKey;
    }

    public static PublicKey convertPublicKeyBitString(String publicBase64, String stdName) throws Exception {
        // Expects Base64 text of the prefixed X||Y layout that convertBitStringPublicKey produces.
        return convertPublicKeyBitString(GMSSLByteArrayUtils.base64Decode(publicBase64), stdName);
    }

    /**
     * Layout is a 1-byte prefix followed by 32-byte X and 32-byte Y. For a 65-byte 04||X||Y, X is
     * data[1..32] and Y is data[33..64]. The prefix is skipped without being checked. Fewer than
     * 65 bytes throws on the copy, and bytes past index 64 are ignored.
     */
    public static PublicKey convertPublicKeyBitString(byte[] data, String stdName) throws Exception {
        byte[] publicX = new byte[32];
        System.arraycopy(data, 1, publicX, 0, publicX.length);
        byte[] publicY = new byte[32];
        System.arraycopy(data, publicX.length + 1, publicY, 0, publicY.length);
        return convertPublicKey(publicX, publicY, stdName);
    }

    public static String convertBitStringPublicKey(ECPublicKey publicKey) throws Exception {
        // getW returns the public point; its affine coordinates become the X and Y fields.
        return convertBitStringPublicKey(publicKey.getW().getAffineX(), publicKey.getW().getAffineY());
    }

    public static String convertBitStringPublicKey(BigInteger publicX, BigInteger publicY) throws Exception {
        return convertBitStringPublicKey(GMSSLByteArrayUtils.asUnsignedByteArray32(publicX), GMSSLByteArrayUtils.asUnsignedByteArray32(publicY));
    }

    public static String convertBitStringPublicKey(byte[] publicX, byte[] publicY) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Prefix 4 marks an uncompressed SEC1 point, so two 32-byte coordinates give 65 bytes, the
        // layout convertPublicKeyBitString reads back.
        outputStream.write(4);
        outputStream.write(publicX);
        outputStream.write(publicY);
        return GMSSLByteArrayUtils.base64Encode(outputStream.toByteArray());
    }

    /**
     * 编码公钥，compresed为true时以y0或y1的方式保存压缩公钥
     */
    public static byte[] encodePublicKey(boolean compresed, PublicKey publicKey) throws Exception {
        // Only BC public keys are accepted; other implementations fail this cast with
        // ClassCastException.
        BCECPublicKey bcecPublicKey = (BCECPublicKey) publicKey;
        ECPoint q = bcecPublicKey.getQ();
        // For a 256-bit curve, compressed output is 33 bytes (02 or 03 followed by X) and
        // uncompressed is 65 bytes (04, X, Y).
        return q.getEncoded(compresed);
    }

    public static int checkPublicKeyY0Y1(PublicKey publicKey) {
        BCECPublicKey bcecPublicKey = (BCECPublicKey) publicKey;
        return checkPublicKeyY0Y1(bcecPublicKey.getW().getAffineY());
    }

    public static int checkPublicKeyY0Y1(BigInteger affineY) {
        // The low bit of Y chooses the SEC1 compressed prefix: odd Y gives 3 and even Y gives 2.
        // For example, Y = 7 gives 3.
        boolean yp = affineY.testBit(0);
        if (yp) {
            return 3;
        }
        return 2;
    }

    public static PublicKey decodePublicKey(byte[] encode, String stdName) throws Exception {
        return convertPublicKey(encode, stdName);
    }

    public static PublicKey convertPublicKey(int yTilde, byte[] publicKey, String stdName) throws Exception {
        // Valid pairs are 2 or 3 with 32 bytes (compressed) and 4 with 64 bytes (uncompressed). A
        // mismatched pair passes these checks but is rejected by the length checks below: 4 with
        // 32 bytes gives 33 encoded bytes, not 65.
        if (yTilde != 2 && yTilde != 3 && yTilde != 4) {
            throw new Exception("yTilde must be 2 or 3 or 4 error yTilde: " + yTilde);
        }
        if (publicKey.length != 32 && publicKey.length != 64) {
            throw new Exception("publicKey length error publicKey: " + publicKey.length);
        }
        byte[] encode = new byte[publicKey.length + 1];
        encode[0] = (byte) yTilde;
        // 拼接yTilde和公钥
        System.arraycopy(publicKey, 0, encode, 1, publicKey.length);
        return convertPublicKey(encode, stdName);
    }

    public static PublicKey convertPublicKey(byte[] encode, String stdName) throws Exception {
        // The lengths 65 and 33 fix each coordinate at 32 bytes. Prefixes other than 2, 3 and 4
        // skip both checks and are left to decodePoint. An empty array throws
        // ArrayIndexOutOfBoundsException here.
        boolean d4 = encode[0] == 4;
        if (d4 && encode.length != 65) {
            throw new Exception("encoded length error x: " + encode.length);
        }
        boolean d2d3 = encode[0] == 2 || encode[0] == 3;
        if (d2d3 && encode.length != 33) {
            throw new Exception("encoded length error x: " + encode.length);
        }
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        ECCurve curve = ecParameterSpec.getCurve();
        // For a 2 or 3 prefix, decodePoint recovers Y from X and the parity given by the prefix.
        ECPoint ecPoint = curve.decodePoint(encode);
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        return new BCECPublicKey(ECC_ALGORITHM_NAME, ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    public static PublicKey convertPublicKey(byte[] x, byte[] y, String stdName) throws Exception {
        return convertPublicKey(BigIntegers.fromUnsignedByteArray(x), BigIntegers.fromUnsignedByteArray(y), stdName);
    }

    /**
     * Duplicates convertECPublicKey(BigInteger, BigInteger, String); either entry point yields a
     * BC public key on the named curve.
     */
    public static PublicKey convertPublicKey(BigInteger x, BigInteger y, String stdName) throws Exception {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        ECCurve curve = ecParameterSpec.getCurve();
        ECPoint point = curve.createPoint(x, y);
        return convertPublicKey(ecParameterSpec, point, stdName);
    }

    public static PublicKey convertPublicKey(ECParameterSpec ecParameterSpec, ECPoint ecPoint, String stdName) throws Exception {
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        return new BCECPublicKey(ECC_ALGORITHM_NAME, ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    public static PrivateKey convertPrivateKey(byte[] s, String stdName) throws Exception {
        return convertPrivateKey(BigIntegers.fromUnsignedByteArray(s), stdName);
    }

    /**
     * Same steps as convertECPrivateKey(BigInteger, String).
     */
    public static PrivateKey convertPrivateKey(BigInteger s, String stdName) throws Exception {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(s, ecParameterSpec);
        KeyFactory keyFactory = KeyFactory.getInstance(GMSSLECUtils.ECC_ALGORITHM_NAME, "BC");
        return keyFactory.generatePrivate(privateKeySpec);
    }

    public static KeyPair convertKeyPair(byte[] s, String stdName) throws Exception {
        return convertKeyPair(BigIntegers.fromUnsignedByteArray(s), stdName);
    }

    public static KeyPair convertKeyPair(BigInteger s, String stdName) throws Exception {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        KeyFactory keyFactory = KeyFactory.getInstance(GMSSLECUtils.ECC_ALGORITHM_NAME, "BC");
        ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(s, ecParameterSpec);
        // The KeyFactory that builds the private key is the one reused below for the public key,
        // so both come from BC with the same curve parameters.
        ECPrivateKey privateKey = (ECPrivateKey) keyFactory.generatePrivate(privateKeySpec);
        BigInteger d = privateKey.getS();
        // The public point Q = d·G is computed from the scalar read back from the generated key,
        // and the pair is assembled from both keys.
        ECPoint ecPoint = ecParameterSpec.getG().multiply(d);
        ECPublicKeySpec pubSpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        PublicKey publicKey = keyFactory.generatePublic(pubSpec);
        return new KeyPair(publicKey, privateKey);
    }

    public static KeyPair convertKeyPair(PrivateKey key, String stdName) throws Exception {
        PublicKey publicKey = convertPublicKey(key, stdName);
        return new KeyPair(publicKey, key);
    }

    /**
     * Unlike the overloads that take stdName, the curve here is taken from the key itself.
     */
    public static KeyPair convertKeyPair(PrivateKey key) throws Exception {
        PublicKey publicKey = convertPublicKey(key);
        return new KeyPair(publicKey, key);
    }

    public static PublicKey convertPublicKey(PrivateKey priKey) throws Exception {
        ECPrivateKey ecPrivateKey = (ECPrivateKey) priKey;
        // Requires the key's parameters to be a named-curve spec; keys with explicit parameters
        // fail with ClassCastException.
        ECNamedCurveSpec params = (ECNamedCurveSpec) ecPrivateKey.getParams();
        String stdName = params.getName();
        return convertPublicKey(ecPrivateKey, stdName);
    }

    public static PublicKey convertPublicKey(PrivateKey key, String stdName) throws Exception {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        KeyFactory keyFactory = KeyFactory.getInstance(GMSSLECUtils.ECC_ALGORITHM_NAME, "BC");
        ECPrivateKey privateKey = (ECPrivateKey) key;
        BigInteger d = privateKey.getS();
        // Derives the public point by multiplying the curve generator by the private scalar d. The
        // key must be an ECPrivateKey, or the cast above throws.
        ECPoint ecPoint = ecParameterSpec.getG().multiply(d);
        ECPublicKeySpec pubSpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        return keyFactory.generatePublic(pubSpec);
    }

    /**
     * Same steps as convertECPublicKey(SubjectPublicKeyInfo).
     */
    public static PublicKey convertPublicKey(SubjectPublicKeyInfo publicKeyInfo) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        KeyFactory keyFactory = new DefaultJcaJceHelper().createKeyFactory(publicKeyInfo.getAlgorithm().getAlgorithm().getId());
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyInfo.getEncoded());
        PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        return publicKey;
    }

    public static PrivateKey convertPrivateKeyEncode(byte[] encode) throws Exception {
        // Parses DER-encoded PKCS#8 PrivateKeyInfo bytes, then builds the key from the parsed
        // structure.
        PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(encode);
        return convertPrivateKey(privateKeyInfo);
    }

    public static PrivateKey convertPrivateKey(PrivateKeyInfo privateKeyInfo) throws Exception {
        // The KeyFactory is chosen by the algorithm OID in the PKCS#8 structure and forced to BC,
        // unlike the SubjectPublicKeyInfo path.
        KeyFactory keyFactory = KeyFactory.getInstance(privateKeyInfo.getPrivateKeyAlgorithm().getAlgorithm().getId(), "BC");
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKeyInfo.getEncoded());
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        return privateKey;
    }

}

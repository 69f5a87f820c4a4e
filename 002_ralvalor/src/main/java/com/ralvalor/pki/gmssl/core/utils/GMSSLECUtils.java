/*
 * Creates, converts and encodes elliptic-curve keys and signatures through the Bouncy Castle
 * provider, which the static block registers as "BC" when the class loads. Curves are chosen by a
 * standard name such as SM2p256 or NISTp256 and looked up in Bouncy Castle's named-curve tables,
 * so the same stdName must be passed wherever a key is rebuilt. Raw 32-byte coordinates and
 * scalars, SEC1 point encodings, Base64 bit strings, SubjectPublicKeyInfo and PKCS#8 structures
 * are turned into JCA keys. A public key derived from a private key is computed as the curve
 * generator multiplied by the private scalar. Signatures move between (r, s) values and a DER
 * SEQUENCE of two INTEGERs, and decoding re-encodes its result to reject non-canonical input.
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
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMSSLECUtils {
    private static Logger logger = LoggerFactory.getLogger(GMSSLECUtils.class);

    /**
     * 256 bits is 32 bytes, which is the coordinate and scalar length that the byte-array
     * overloads below insist on.
     */
    public static final int ECC_KEY_BITS = 256;

    /**
     * JCA algorithm name shared by the key pair generator, the key factories and every
     * BCECPublicKey built here.
     */
    public static final String ECC_ALGORITHM_NAME = "EC";
    static {
        // The provider is added only when absent, so no duplicate is registered if other code has
        // already added it; every getInstance(..., "BC") call below depends on this having run.
        if(Security.getProvider("BC")==null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Curve OIDs whose names are resolved through the GM and NIST tables into the SM2p256 and
     * NISTp256 strings, which are the values passed as stdName.
     */
    public static final ASN1ObjectIdentifier sm2p256v1 = GMObjectIdentifiers.sm2p256v1;

    public static final ASN1ObjectIdentifier nistp256r1 = SECObjectIdentifiers.secp256r1;

    public static final String SM2p256 = GMNamedCurves.getName(sm2p256v1);

    public static final String NISTp256 = NISTNamedCurves.getName(nistp256r1);

    /**
     * A fresh SecureRandom seeds each call; stdName must be a curve that Bouncy Castle's EC
     * generator recognises, or initialize throws InvalidAlgorithmParameterException.
     */
    public static KeyPair generateKeyPair(String stdName) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyPairGenerator kpGen = KeyPairGenerator.getInstance(ECC_ALGORITHM_NAME, "BC");
        kpGen.initialize(new ECGenParameterSpec(stdName), new SecureRandom());
        return kpGen.generateKeyPair();
    }

    public static ECCurve getECCurve(ECPublicKey publicKey) {
        return getECParameterSpec(publicKey).getCurve();
    }

    /**
     * The curve is taken from the key's own JCA parameters and converted to Bouncy Castle's spec
     * type, not looked up by name.
     */
    public static ECParameterSpec getECParameterSpec(ECPublicKey publicKey) {
        return EC5Util.convertSpec(publicKey.getParams(), false);
    }

    public static ECCurve getECCurve(ASN1ObjectIdentifier oid) {
        return getX9ECParameters(oid).getCurve();
    }

    public static ECCurve getECCurve(String stdName) {
        return getX9ECParameters(stdName).getCurve();
    }

    /**
     * Resolves named-curve parameters directly by OID; the String overload resolves them by name
     * instead.
     */
    public static X9ECParameters getX9ECParameters(ASN1ObjectIdentifier oid) {
        return ECUtil.getNamedCurveByOid(oid);
    }

    public static X9ECParameters getX9ECParameters(String stdName) {
        return ECUtil.getNamedCurveByName(stdName);
    }

    /**
     * Both byte arrays are read as unsigned big-endian numbers, so a leading 0x80 byte stays
     * positive: r = {0x80} becomes 128 and is encoded as the INTEGER 02 02 00 80.
     */
    public static byte[] derEncodeSignature(byte[] r, byte[] s) throws IOException {
        return derEncodeSignature(BigIntegers.fromUnsignedByteArray(r), BigIntegers.fromUnsignedByteArray(s));
    }

    /**
     * The result is 30 len 02 lenR r 02 lenS s with minimal DER lengths, which is what lets
     * derDecodeSign compare a re-encoding byte for byte.
     */
    public static byte[] derEncodeSignature(BigInteger r, BigInteger s) throws IOException {
        final ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
        return new DERSequence(v).getEncoded("DER");
    }

    /**
     * asUnsignedByteArray strips any sign byte, so each returned array can be shorter than 32
     * bytes when the value has leading zero bytes.
     */
    public static byte[][] derDecodeSignature(byte[] signature) throws IOException {
        // 解码失败或编码不规范时返回null
        final BigInteger[] bigIntegers = derDecodeSign(signature);
        if (bigIntegers == null) {
            return null;
        }
        return new byte[][]{BigIntegers.asUnsignedByteArray(bigIntegers[0]), BigIntegers.asUnsignedByteArray(bigIntegers[1])};
    }

    // 解码后重新编码并比较，拒绝带冗余字节或非规范的编码
    public static BigInteger[] derDecodeSign(byte[] signature) throws IOException {
        // Bytes that are not ASN.1 at all are rejected by the parser with an exception; only a
        // well-formed but unexpected shape reaches the null returns below.
        final ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(signature));
        // A sequence holding one or three elements is not an (r, s) pair and yields null.
        if (seq.size() != 2) {
            return null;
        }
        final BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        final BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
        final byte[] expectedEncoding = derEncodeSignature(r, s);
        // Example: an r written as 02 02 00 01 re-encodes as 02 01 01, so the arrays differ and
        // null is returned; the comparison takes the same time whichever byte differs.
        if (!Arrays.constantTimeAreEqual(expectedEncoding, signature)) {
            return null;
        }
        return new BigInteger[]{r, s};
    }

    /**
     * Exactly 32 bytes are required, so a coordinate whose top byte is zero must be passed
     * left-padded rather than trimmed.
     */
    public static PublicKey convertECPublicKey(byte[] x, byte[] y, String stdName) throws Exception {
        if ((x.length != 32) || (y.length != 32)) {
            throw new Exception("x or y length error x: " + x.length + " y: " + y.length);
        }
        return convertECPublicKey(BigIntegers.fromUnsignedByteArray(x), BigIntegers.fromUnsignedByteArray(y), stdName);
    }

    /**
     * The point is built from affine coordinates on the curve named by stdName, then wrapped by
     * the overload below.
     */
    public static PublicKey convertECPublicKey(BigInteger x, BigInteger y, String stdName) throws Exception {
        final ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        final ECCurve curve = ecParameterSpec.getCurve();
        final ECPoint point = curve.createPoint(x, y);
        return convertECPublicKey(ecParameterSpec, point, stdName);
    }

    /**
     * Builds the Bouncy Castle key object directly with the provider's shared configuration
     * instead of going through a KeyFactory.
     */
    public static PublicKey convertECPublicKey(ECParameterSpec ecParameterSpec, ECPoint ecPoint, String stdName) throws Exception {
        final ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        return new BCECPublicKey(ECC_ALGORITHM_NAME, ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    /**
     * The scalar must be exactly 32 bytes and is read as an unsigned big-endian number.
     */
    public static PrivateKey convertECPrivateKey(byte[] s, String stdName) throws Exception {
        if (s.length != 32) {
            throw new Exception("s length error s: " + s.length);
        }
        return convertECPrivateKey(BigIntegers.fromUnsignedByteArray(s), stdName);
    }

    public static PrivateKey convertECPrivateKey(BigInteger s, String stdName) throws Exception {
        final ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        final ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(s, ecParameterSpec);
        final KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");
        return keyFactory.generatePrivate(privateKeySpec);
    }

    /**
     * Same 32-byte rule as the private-key overloads; the pair is built by convertKeyPair.
     */
    public static KeyPair convertECKeyPair(byte[] s, String stdName) throws Exception {
        if (s.length != 32) {
            throw new Exception("s length error s: " + s.length);
        }
        return convertECKeyPair(BigIntegers.fromUnsignedByteArray(s), stdName);
    }

    /**
     * Delegates unchanged, so the EC-prefixed and unprefixed conversions give the same keys.
     */
    public static KeyPair convertECKeyPair(BigInteger s, String stdName) throws Exception {
        return convertKeyPair(s, stdName);
    }

    public static KeyPair convertECKeyPair(PrivateKey key, String stdName) throws Exception {
        final PublicKey publicKey = convertECPublicKey(key, stdName);
        return new KeyPair(publicKey, key);
    }

    public static PublicKey convertECPublicKey(PrivateKey key, String stdName) throws Exception {
        return convertPublicKey(key, stdName);
    }

    /**
     * The key factory is picked by the algorithm OID string through DefaultJcaJceHelper, not
     * pinned to "BC", and receives the structure re-encoded as X.509 bytes.
     */
    public static PublicKey convertECPublicKey(SubjectPublicKeyInfo info) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        final KeyFactory keyFactory = new DefaultJcaJceHelper().createKeyFactory(info.getAlgorithm().getAlgorithm().getId());
        return keyFactory.generatePublic(new X509EncodedKeySpec(info.getEncoded()));
    }

    public static PublicKey convertPublicKeyBitString(String base64, String stdName) throws Exception {
        return convertPublicKeyBitString(GMSSLByteArrayUtils.base64Decode(base64), stdName);
    }

    /**
     * Expected layout is a prefix byte, x in bytes 1 to 32 and y in bytes 33 to 64, as written by
     * convertBitStringPublicKey; the prefix is not inspected, and input shorter than 65 bytes
     * makes arraycopy throw IndexOutOfBoundsException.
     */
    public static PublicKey convertPublicKeyBitString(byte[] data, String stdName) throws Exception {
        final byte[] x = new byte[32];
        System.arraycopy(data, 1, x, 0, 32);

        final byte[] y = new byte[32];
        System.arraycopy(data, 32 + 1, y, 0, 32);
        return convertPublicKey(x, y, stdName);
    }

    /**
     * getW returns the public point in affine form; its coordinates go on to the BigInteger
     * overload.
     */
    public static String convertBitStringPublicKey(ECPublicKey publicKey) throws Exception {
        return convertBitStringPublicKey(publicKey.getW().getAffineX(), publicKey.getW().getAffineY());
    }

    public static String convertBitStringPublicKey(BigInteger x, BigInteger y) throws Exception {
        // Each coordinate passes through GMSSLByteArrayUtils.asUnsignedByteArray32 and must come
        // out exactly 32 bytes, or the byte overload throws.
        return convertBitStringPublicKey(GMSSLByteArrayUtils.asUnsignedByteArray32(x), GMSSLByteArrayUtils.asUnsignedByteArray32(y));
    }

    public static String convertBitStringPublicKey(byte[] x, byte[] y) throws Exception {
        if ((x.length != 32) || (y.length != 32)) {
            throw new Exception("x or y length error x: " + x.length + " y: " + y.length);
        }
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // 0x04 marks the uncompressed form, so the output is 65 bytes, or 88 Base64 characters,
        // which convertPublicKeyBitString reads back.
        outputStream.write(0x04);
        outputStream.write(x);
        outputStream.write(y);
        return GMSSLByteArrayUtils.base64Encode(outputStream.toByteArray());
    }

    public static byte[] encodePublicKey(boolean compressed, PublicKey publicKey) throws Exception {
        // The cast requires a Bouncy Castle key and throws ClassCastException for any other
        // implementation.
        final BCECPublicKey ecPublicKey = (BCECPublicKey) publicKey;
        final ECPoint q = ecPublicKey.getQ();
        // On a 256-bit curve, compressed gives 33 bytes starting with 02 or 03, otherwise 65 bytes
        // starting with 04.
        return q.getEncoded(compressed);
    }

    /**
     * check PublicKey is point Y0 or Y1<br>
     * Y0 is 2<br>
     * Y1 is 3<br>
     *
     * @return yTilde is Y0 or Y1
     */
    public static int checkPublicKeyY0Y1(PublicKey publicKey) {
        // The cast limits this to Bouncy Castle keys; only the affine y coordinate is used.
        final BCECPublicKey ecPublicKey = (BCECPublicKey) publicKey;
        return checkPublicKeyY0Y1(ecPublicKey.getW().getAffineY());
    }

    /**
     * check BigInteger yTilde is Y0 or Y1<br>
     * Y0 is 2<br>
     * Y1 is 3<br>
     *
     * @param bigInteger publicKey y
     * @return yTilde is Y0 or Y1
     */
    public static int checkPublicKeyY0Y1(BigInteger bigInteger) {
        // Only the lowest bit of y matters: y = 5 is odd and gives 0x03, y = 4 gives 0x02,
        // matching the compressed prefix that convertPublicKey(int, byte[], String) accepts as
        // yTilde.
        final boolean is1 = bigInteger.testBit(0);
        if (is1) {
            return 0x03;
        } else {
            return 0x02;
        }
    }

    /**
     * Accepts the same compressed or uncompressed encodings as convertPublicKey(byte[], String),
     * to which it delegates.
     */
    public static PublicKey decodePublicKey(byte[] encode, String stdName) throws Exception {
        return convertPublicKey(encode, stdName);
    }

    /**
     * convert byte[] which is compact encoded to PublicKey
     *
     * @param yTilde    Y0 or Y1 of point Y
     * @param publicKey compact encoded of point X
     * @param stdName   curve name
     */
    public static PublicKey convertPublicKey(int yTilde, byte[] publicKey, String stdName) throws Exception {
        // Prefix and body length are checked separately here; a mismatched pair, such as yTilde 2
        // with a 64-byte body, builds a 65-byte encoding that the next overload rejects because a
        // compressed form must be 33 bytes.
        if ((yTilde != 0x02) && (yTilde != 0x03) && (yTilde != 0x04)) {
            throw new Exception("yTilde must be 2 or 3 or 4 error yTilde: " + yTilde);
        }
        if ((publicKey.length != 32) && (publicKey.length != 64)) {
            throw new Exception("publicKey length error publicKey: " + publicKey.length);
        }
        final byte[] encode = new byte[publicKey.length + 1];
        encode[0] = (byte) yTilde;
        System.arraycopy(publicKey, 0, encode, 1, publicKey.length);
        return convertPublicKey(encode, stdName);
    }

    /**
     * convert byte[] which is Uncompressed encoded or compact encoded to PublicKey
     *
     * @param encoded Uncompressed encoded or compact encoded
     * @param stdName curve name
     */
    public static PublicKey convertPublicKey(byte[] encoded, String stdName) throws Exception {
        // An empty array fails here with ArrayIndexOutOfBoundsException; a prefix other than 02,
        // 03 or 04 skips both length checks and is left to decodePoint.
        final byte type = encoded[0];
        final boolean uncompressed = (type == 0x04);
        if (uncompressed && (encoded.length != 65)) {
            throw new Exception("encoded length error x: " + encoded.length);
        }
        final boolean compressed = (type == 0x02) || (type == 0x03);
        if (compressed && (encoded.length != 33)) {
            throw new Exception("encoded length error x: " + encoded.length);
        }
        final ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        final ECCurve curve = ecParameterSpec.getCurve();
        // decodePoint parses the SEC1 form; for 02 or 03 it recovers y from x and the parity given
        // by the prefix.
        final ECPoint ecPoint = curve.decodePoint(encoded);
        final ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        return new BCECPublicKey(ECC_ALGORITHM_NAME, ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    public static PublicKey convertPublicKey(byte[] x, byte[] y, String stdName) throws Exception {
        if ((x.length != 32) || (y.length != 32)) {
            throw new Exception("x or y length error x: " + x.length + " y: " + y.length);
        }
        return convertPublicKey(BigIntegers.fromUnsignedByteArray(x), BigIntegers.fromUnsignedByteArray(y), stdName);
    }

    /**
     * Builds the point on the curve named by stdName from its affine coordinates, as
     * convertECPublicKey does.
     */
    public static PublicKey convertPublicKey(BigInteger x, BigInteger y, String stdName) throws Exception {
        final ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        final ECCurve curve = ecParameterSpec.getCurve();
        final ECPoint point = curve.createPoint(x, y);
        return convertPublicKey(ecParameterSpec, point, stdName);
    }

    public static PublicKey convertPublicKey(ECParameterSpec ecParameterSpec, ECPoint ecPoint, String stdName) throws Exception {
        final ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        return new BCECPublicKey(ECC_ALGORITHM_NAME, ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    /**
     * Same 32-byte unsigned scalar rule as convertECPrivateKey.
     */
    public static PrivateKey convertPrivateKey(byte[] s, String stdName) throws Exception {
        if (s.length != 32) {
            throw new Exception("s length error s: " + s.length);
        }
        return convertPrivateKey(BigIntegers.fromUnsignedByteArray(s), stdName);
    }

    public static PrivateKey convertPrivateKey(BigInteger s, String stdName) throws Exception {
        final ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        final ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(s, ecParameterSpec);
        final KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");
        return keyFactory.generatePrivate(privateKeySpec);
    }

    public static KeyPair convertKeyPair(byte[] s, String stdName) throws Exception {
        if (s.length != 32) {
            throw new Exception("s length error s: " + s.length);
        }
        return convertKeyPair(BigIntegers.fromUnsignedByteArray(s), stdName);
    }

    /**
     * The private key is made first and the public point is then computed from it, so both halves
     * come from one BC key factory and one curve spec.
     */
    public static KeyPair convertKeyPair(BigInteger s, String stdName) throws Exception {
        final ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        final KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");
        final ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(s, ecParameterSpec);
        final ECPrivateKey privateKey = (ECPrivateKey) keyFactory.generatePrivate(privateKeySpec);
        final BigInteger s1 = privateKey.getS();
        // Multiplies the generator by the scalar read back from the generated key rather than by
        // the argument.
        final ECPoint q = ecParameterSpec.getG().multiply(s1);
        final ECPublicKeySpec pubSpec = new ECPublicKeySpec(q, ecParameterSpec);
        final PublicKey publicKey = keyFactory.generatePublic(pubSpec);
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Only the public half is derived; the caller's private key object is put into the pair as it
     * is.
     */
    public static KeyPair convertKeyPair(PrivateKey key, String stdName) throws Exception {
        final PublicKey publicKey = convertPublicKey(key, stdName);
        return new KeyPair(publicKey, key);
    }

    public static PublicKey convertPublicKey(PrivateKey key, String stdName) throws Exception {
        final ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        final KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");

        // The cast requires an EC private key; only its scalar is used, while the generator comes
        // from stdName, so stdName must name the curve the key was made on or a different public
        // point results.
        final ECPrivateKey privateKey = (ECPrivateKey) key;
        final BigInteger s1 = privateKey.getS();
        final ECPoint q = ecParameterSpec.getG().multiply(s1);
        final ECPublicKeySpec pubSpec = new ECPublicKeySpec(q, ecParameterSpec);
        return keyFactory.generatePublic(pubSpec);
    }

    public static PublicKey convertPublicKey(SubjectPublicKeyInfo info) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        // Same lookup as convertECPublicKey(SubjectPublicKeyInfo): the factory is chosen by the
        // OID string and is not pinned to "BC".
        final KeyFactory keyFactory = new DefaultJcaJceHelper().createKeyFactory(info.getAlgorithm().getAlgorithm().getId());
        return keyFactory.generatePublic(new X509EncodedKeySpec(info.getEncoded()));
    }


    public static PrivateKey convertPrivateKeyEncode(byte[] privateKeyInfo) throws Exception {
        // Parses DER-encoded PKCS#8 bytes before conversion.
        final PrivateKeyInfo instance = PrivateKeyInfo.getInstance(privateKeyInfo);
        return convertPrivateKey(instance);
    }

    public static PrivateKey convertPrivateKey(PrivateKeyInfo info) throws Exception {
        // Unlike the public-key lookups, this factory is pinned to "BC"; it is chosen by the
        // algorithm OID and fed the structure re-encoded as PKCS#8 bytes.
        final KeyFactory keyFactory = KeyFactory.getInstance(info.getPrivateKeyAlgorithm().getAlgorithm().getId(), "BC");
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));
    }
}

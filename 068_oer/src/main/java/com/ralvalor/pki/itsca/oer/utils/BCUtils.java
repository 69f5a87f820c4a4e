/*
 * Wraps Bouncy Castle SM2, SM3 and SM4 primitives behind static helpers, most of which come in a
 * Base64 string form that decodes its input, delegates to a byte-array form and Base64-encodes the
 * result. SM2 public and private keys are turned into engine parameters through X509Utils before
 * each encryption, decryption, signature or verification. Encryption output is either the raw
 * engine layout C1||C2||C3 or, in the ASN1 variants, that layout split and re-wrapped into an
 * ASN1SM2Cipher structure. The matching ASN1 decrypt rebuilds the raw layout before calling the
 * engine. Every call builds its own engine, digest or cipher, so no state is shared beyond the
 * provider registered at class load.
 */
package com.ralvalor.pki.itsca.oer.utils;

import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.ECPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

public class BCUtils {

    static {
        // Registers the Bouncy Castle provider when the class loads, only if it is absent;
        // symmetricECBEncryptByBC looks the cipher up by that provider name and would fail with
        // NoSuchProviderException if it were missing.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 返回len字节的随机数
     */
    public static byte[] generateRandomByBC(int len) throws NoSuchAlgorithmException {
        // A fresh SecureRandom fills the array on each call; a len of zero yields an empty array
        // and a negative len throws NegativeArraySizeException.
        byte[] random = new byte[len];
        new SecureRandom().nextBytes(random);
        return random;
    }

    /* SM2算法 */
    public static KeyPair generateSM2KeyPairByBC() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        return X509Utils.generateSM2KeyPair();
    }

    /**
     * Input and output are both Base64; the returned text encodes the raw C1||C2||C3 ciphertext,
     * which only the non-ASN1 decrypt methods accept.
     */
    public static String sm2EncryptByBC(PublicKey publicKey, String base64Data) throws CryptoException,IOException {

        byte[] data = ByteArrayUtils.base64Decode(base64Data);

        AsymmetricKeyParameter keyParameter = X509Utils.convertECPublicKeyParameters(publicKey);
        byte[] cipher = sm2EncryptByBC((ECKeyParameters)keyParameter, new SecureRandom(), data, 0, data.length);
        return ByteArrayUtils.base64Encode(cipher);
    }

    /**
     * Returns the recovered plaintext Base64-encoded, not as text of its own.
     */
    public static String sm2DecryptByBC(PrivateKey privateKey, String base64Data) throws IOException, InvalidCipherTextException {
        AsymmetricKeyParameter keyParameter = X509Utils.convertECPrivateKeyKeyParameters(privateKey);

        byte[] data = ByteArrayUtils.base64Decode(base64Data);
        byte[] out = sm2DecryptByBC((ECKeyParameters)keyParameter, data, 0, data.length);
        return ByteArrayUtils.base64Encode(out);
    }

    /**
     * Same as the string variant but takes the raw ciphertext bytes directly; the output is still
     * Base64 text.
     */
    public static String sm2DecryptByBC(PrivateKey privateKey, byte[] data) throws IOException, InvalidCipherTextException {
        AsymmetricKeyParameter keyParameter = X509Utils.convertECPrivateKeyKeyParameters(privateKey);

        byte[] out = sm2DecryptByBC((ECKeyParameters)keyParameter, data, 0, data.length);
        return ByteArrayUtils.base64Encode(out);
    }

    public static String sm2EncryptASN1ByBC(PublicKey publicKey, String base64Data) throws CryptoException,IOException {

        byte[] data = ByteArrayUtils.base64Decode(base64Data);

        byte[] cipher = sm2EncryptASN1ByBC(publicKey, data);
        return ByteArrayUtils.base64Encode(cipher);
    }

    /**
     * Converts the key and encrypts the whole array with a new SecureRandom, so two calls on the
     * same data give different ciphertexts.
     */
    public static byte[] sm2EncryptASN1ByBC(PublicKey publicKey, byte[] data) throws CryptoException, IOException {
        AsymmetricKeyParameter keyParameter = X509Utils.convertECPublicKeyParameters(publicKey);
        byte[] cipher = sm2EncryptASN1ByBC((ECKeyParameters)keyParameter, new SecureRandom(), data, 0, data.length);
        return cipher;
    }

    public static String sm2DecryptASN1ByBC(PrivateKey privateKey, String base64Data) throws IOException, InvalidCipherTextException {
        byte[] data = ByteArrayUtils.base64Decode(base64Data);
        byte[] out = sm2DecryptASN1ByBC(privateKey,data);
        return ByteArrayUtils.base64Encode(out);
    }

    public static byte[] sm2DecryptASN1ByBC(PrivateKey privateKey, byte[] data) throws IOException, InvalidCipherTextException {
        AsymmetricKeyParameter keyParameter = X509Utils.convertECPrivateKeyKeyParameters(privateKey);
        byte[] out = sm2DecryptASN1ByBC((ECKeyParameters)keyParameter, data, 0, data.length);
        return out;
    }

    public static byte[] sm2EncryptByBC(ECKeyParameters keyParameter, SecureRandom secureRandom, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        // BC加密
        SM2Engine sm2Engine = new SM2Engine();
        // Encryption needs randomness for the ephemeral point C1, hence the ParametersWithRandom
        // wrapper; decryption is initialised with the bare key.
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));

        return sm2Engine.processBlock(input,inOff,length);
    }

    public static byte[] sm2DecryptByBC(ECKeyParameters keyParameter, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        // BC解密
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(false, keyParameter);

        // Throws InvalidCipherTextException when the trailing SM3 check value does not match, for
        // example with a wrong key or altered bytes.
        return sm2Engine.processBlock(input,inOff,length);
    }

    public static byte[] sm2EncryptASN1ByBC(ECKeyParameters keyParameter, SecureRandom secureRandom, byte[] input, int inOff, int length) throws InvalidCipherTextException, IOException {
        // BC加密
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));

        byte[] ciphertext = sm2Engine.processBlock(input, inOff, length);

        //x,y
        ECCurve curve = keyParameter.getParameters().getCurve();
        // Field size in bytes, rounded up: a 256-bit field gives (256+7)/8 = 32, so C1 is 2*32+1 =
        // 65 bytes, the uncompressed point with its leading 0x04 byte.
        int curveLength = (curve.getFieldSize() + 7) / 8;
        byte[] c1 = new byte[curveLength * 2 + 1];
        System.arraycopy(ciphertext, 0, c1, 0, c1.length);
        // Parsing C1 as a point yields the X and Y coordinates as separate byte arrays for the
        // ASN.1 structure.
        ECPoint c1P = curve.decodePoint(c1);
        byte[] xb = c1P.getXCoord().getEncoded();
        byte[] yb = c1P.getYCoord().getEncoded();

        //hash,ciphertext
        SM3Digest digest = new SM3Digest();
        byte[] c2 = new byte[length];
        // C2 is as long as the plaintext and sits just before the 32-byte SM3 hash at the end:
        // with 10 input bytes the ciphertext is 65+10+32 = 107 bytes, C2 starts at 107-10-32 = 65
        // and C3 at 107-32 = 75. Using length here relies on inOff and length describing exactly
        // the encrypted slice.
        System.arraycopy(ciphertext,ciphertext.length-length-digest.getDigestSize(),c2,0,length);

        byte[] c3 = new byte[digest.getDigestSize()];
        System.arraycopy(ciphertext,ciphertext.length-digest.getDigestSize(),c3,0,digest.getDigestSize());


        // Arguments are passed as x, y, hash, ciphertext, in that order.
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(xb,yb,c3,c2);
        byte[] result = asn1SM2Cipher.toASN1Primitive().getEncoded();


        return result;
    }

    /**
     * Convenience form that decrypts the whole array.
     */
    public static byte[] sm2DecryptASN1ByBC(ECKeyParameters keyParameter, byte[] input) throws InvalidCipherTextException {
        return sm2DecryptASN1ByBC(keyParameter,input,0,input.length);
    }

    public static byte[] sm2DecryptASN1ByBC(ECKeyParameters keyParameter, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        // BC解密
        //数据进行再次封装，去除末端0的影响
        byte[] sm2CipherASN1 = new byte[length];

        // Copying the slice means ASN1SM2Cipher parses exactly length bytes starting at inOff,
        // whatever lies around them in input.
        System.arraycopy(input,inOff,sm2CipherASN1,0,length);
        ASN1SM2Cipher asn1 = ASN1SM2Cipher.getInstance(sm2CipherASN1);

        ECCurve curve = keyParameter.getParameters().getCurve();
        BigInteger x = asn1.getxCoordinate();
        BigInteger y = asn1.getyCoordinate();
        // The point is re-encoded uncompressed so C1 has the 0x04||X||Y form the engine reads,
        // then C1, C2 and C3 are joined in the engine's C1||C2||C3 order.
        ECPoint point = curve.createPoint(x,y);
        byte[] c1 = point.getEncoded(false);
        byte[] c2 = asn1.getCipherText();
        byte[] c3 = asn1.getHash();
        byte[] ciphertext = Arrays.concatenate(c1,c2,c3);

        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(false, keyParameter);

        // Fails with InvalidCipherTextException if the embedded hash does not match the decrypted
        // text.
        byte[] M = sm2Engine.processBlock(ciphertext,0,ciphertext.length);
        return  M;

    }

    public static String sm2SignByBC(PrivateKey privateKey, String base64Data) throws CryptoException,IOException {

        byte[] data = ByteArrayUtils.base64Decode(base64Data);

        byte[] sig = sm2SignByBC(privateKey,data);
        return ByteArrayUtils.base64Encode(sig);
    }

    /**
     * Signs with a fresh SecureRandom and the ID bytes of "China"; sm2VerifyByBC uses the same ID,
     * and a verifier using any other ID would reject the signature. The result is the signer's
     * default DER SEQUENCE of r and s, the form sm2SignDerDecode splits.
     */
    public static byte[] sm2SignByBC(PrivateKey privateKey, byte[] data) throws CryptoException,IOException {
        AsymmetricKeyParameter keyParameter = X509Utils.convertECPrivateKeyKeyParameters(privateKey);
        SM2Signer signer = new SM2Signer();
        ParametersWithRandom parametersWithRandom = new ParametersWithRandom(keyParameter,new SecureRandom());
        ParametersWithID parametersWithID = new ParametersWithID(parametersWithRandom, "China".getBytes());
        signer.init(true,parametersWithID);
        signer.update(data,0,data.length);
        return signer.generateSignature();
    }



    /**
     * Splits a DER SEQUENCE of two INTEGERs into r and s byte arrays, each passed through
     * ByteArrayUtils.changeByteArrayLength; a sequence of any other size returns null rather than
     * throwing, while bytes that are not DER make the parser throw.
     */
    public static byte[][] sm2SignDerDecode(byte[] sign) throws IOException {
        ASN1Sequence sequence = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(sign));
        if (sequence.size() != 2) {
            return null;
        }

        BigInteger r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue();

        return new byte[][]{ByteArrayUtils.changeByteArrayLength(r),ByteArrayUtils.changeByteArrayLength(s)};
    }

    /**
     * Inverse of sm2SignDerDecode: the arrays are read as unsigned, so an r whose first byte is
     * 0x80 or more stays positive, and the DER encoding then carries a leading zero byte for that
     * INTEGER.
     */
    public static byte[] sm2SignDerEncode(byte[] r, byte[] s) throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new ASN1Integer(BigIntegers.fromUnsignedByteArray(r)));
        v.add(new ASN1Integer(BigIntegers.fromUnsignedByteArray(s)));

        return new DERSequence(v).getEncoded("DER");
    }

    public static boolean sm2VerifyByBC(PublicKey publicKey, String base64Data, String base64Sign) throws IOException {

        byte[] data = ByteArrayUtils.base64Decode(base64Data);
        byte[] sign = ByteArrayUtils.base64Decode(base64Sign);
        return sm2VerifyByBC(publicKey,data,sign);
    }

    /**
     * Verification needs no randomness, only the key wrapped with the same "China" ID used by
     * sm2SignByBC; returns false when the signature does not match.
     */
    public static boolean sm2VerifyByBC(PublicKey publicKey, byte[] data, byte[] sign) throws IOException {
        AsymmetricKeyParameter keyParameter = X509Utils.convertECPublicKeyParameters(publicKey);
        SM2Signer signer = new SM2Signer();
        ParametersWithID parametersWithID = new ParametersWithID(keyParameter, "China".getBytes());

        signer.init(false,parametersWithID);
        signer.update(data,0,data.length);
        return signer.verifySignature(sign);
    }

    /* SM3算法 */
    public static String sm3DigestByBC(String base64Data){
        byte[] data = ByteArrayUtils.base64Decode(base64Data);
        byte[] digest = sm3DigestByBC(data);
        return ByteArrayUtils.base64Encode(digest);
    }


    /**
     * Plain SM3 over the whole array, producing a 32-byte digest.
     */
    public static byte[] sm3DigestByBC(byte[] data){
        SM3Digest sm3Digest = new SM3Digest();

        sm3Digest.update(data,0,data.length);
        byte[] out = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(out,0);
        return out;
    }


    /**
     * sm3摘要+公钥
     */
    public static String sm3DigestByBCWithPublicKey(ECPublicKey publicKey, String base64Data){
        byte[] data = ByteArrayUtils.base64Decode(base64Data);
        byte[] digest = sm3DigestByBCWithPublicKey(publicKey,data);
        return ByteArrayUtils.base64Encode(digest);
    }

    /**
     * Computes the SM2 pre-hash in two passes: first Z = SM3(ENTL || userID || a || b || Gx || Gy
     * || Px || Py), then SM3(Z || data). The curve constants always come from sm2p256v1, not from
     * the key, so the result only fits keys on that curve.
     */
    public static byte[] sm3DigestByBCWithPublicKey(ECPublicKey publicKey, byte[] data){

        SM3Digest digest = new SM3Digest();
        byte[] userID = ByteArrayUtils.hexDecode("31323334353637383132333435363738");
        // toByteArray is signed and may carry an extra leading zero byte;
        // BigIntegers.fromUnsignedByteArray below turns it back into a non-negative value before
        // it is hashed.
        byte[] x = publicKey.getW().getAffineX().toByteArray();
        byte[] y = publicKey.getW().getAffineY().toByteArray();


        //UserID
        int len = userID.length * 8;
        digest.update((byte)(len >> 8 & 0xFF));
        digest.update((byte)(len & 0xFF));
        digest.update(userID, 0, userID.length);

        //a,b,G,x,y,
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        ECCurve curve = ecParameterSpec.getCurve();
        ECPoint G = ecParameterSpec.getG();

        addFieldElement(digest, curve.getA().toBigInteger());
        addFieldElement(digest, curve.getB().toBigInteger());
        addFieldElement(digest, G.getAffineXCoord().toBigInteger());
        addFieldElement(digest, G.getAffineYCoord().toBigInteger());
        addFieldElement(digest, BigIntegers.fromUnsignedByteArray(x));
        addFieldElement(digest, BigIntegers.fromUnsignedByteArray(y));

        byte[] z = new byte[digest.getDigestSize()];
        // doFinal also resets the digest, so the same instance can start the second hash with Z.
        digest.doFinal(z,0);

        digest.update(z,0,z.length);
        digest.update(data,0,data.length);

        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out,0);
        return out;
    }

    /**
     * Feeds one curve value to the digest as the byte array ByteArrayUtils.asUnsignedByteArray32
     * produces for it; the order of calls in sm3DigestByBCWithPublicKey fixes the order of the
     * hashed bytes.
     */
    private static void addFieldElement(Digest digest, BigInteger p)
    {
        byte[] in = ByteArrayUtils.asUnsignedByteArray32(p);
        digest.update(in, 0, in.length);
    }


    /* SM4算法 */
    public static enum EncryptTypeByBC {
        /**
         * Each constant carries the JCE transformation string handed to Cipher.getInstance; the
         * NoPadding variants need data whose length is a multiple of the 16-byte SM4 block.
         */
        SM4_ECB_NoPadding("SM4/ECB/NoPadding"),
        SM4_ECB_PKCS5Padding("SM4/ECB/PKCS5Padding"),
        SM4_ECB_PKCS7Padding("SM4/ECB/PKCS7Padding"),
        SM4_CBC_NoPadding("SM4/CBC/NoPadding"),
        SM4_CBC_PKCS5Padding("SM4/CBC/PKCS5Padding"),
        SM4_CBC_PKCS7Padding("SM4/CBC/PKCS7Padding");

        /**
         * Transformation string in algorithm/mode/padding form, read by symmetricECBEncryptByBC.
         */
        private String name;

        private EncryptTypeByBC(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }



    /**
     * Key algorithm name given to SecretKeySpec; an SM4 key must be 16 bytes or cipher
     * initialisation fails.
     */
    private static final String SM4_ALGORITHM = "SM4";

    /**
     * Base64 key and data in, Base64 ciphertext out, using ECB without padding.
     */
    public static String sm4EncryptByBCWithNoPadding(String base64Key, String base64Data) throws Exception {
        return ByteArrayUtils.base64Encode(symmetricECBEncryptByBC(true,EncryptTypeByBC.SM4_ECB_NoPadding,
                ByteArrayUtils.base64Decode(base64Key), ByteArrayUtils.base64Decode(base64Data)));
    }

    public static String sm4EncryptByBCWithPKCS5Padding(String base64Key, String base64Data) throws Exception {
        return ByteArrayUtils.base64Encode(symmetricECBEncryptByBC(true,EncryptTypeByBC.SM4_ECB_PKCS5Padding,
                ByteArrayUtils.base64Decode(base64Key), ByteArrayUtils.base64Decode(base64Data)));
    }

    public static String sm4EncryptByBCWithPKCS7Padding(String base64Key, String base64Data) throws Exception {
        return ByteArrayUtils.base64Encode(symmetricECBEncryptByBC(true,EncryptTypeByBC.SM4_ECB_PKCS7Padding,
                ByteArrayUtils.base64Decode(base64Key), ByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * The decryption variants call the same routine with forEncryption false; the result is the
     * Base64 of the plaintext.
     */
    public static String sm4DecryptByBCWithNoPadding(String base64Key, String base64Data) throws Exception {
        return ByteArrayUtils.base64Encode(symmetricECBEncryptByBC(false,EncryptTypeByBC.SM4_ECB_NoPadding,
                ByteArrayUtils.base64Decode(base64Key), ByteArrayUtils.base64Decode(base64Data)));
    }

    public static String sm4DecryptByBCWithPKCS5Padding(String base64Key, String base64Data) throws Exception {
        return ByteArrayUtils.base64Encode(symmetricECBEncryptByBC(false,EncryptTypeByBC.SM4_ECB_PKCS5Padding,
                ByteArrayUtils.base64Decode(base64Key), ByteArrayUtils.base64Decode(base64Data)));
    }

    public static String sm4DecryptByBCWithPKCS7Padding(String base64Key, String base64Data) throws Exception {
        return ByteArrayUtils.base64Encode(symmetricECBEncryptByBC(false,EncryptTypeByBC.SM4_ECB_PKCS7Padding,
                ByteArrayUtils.base64Decode(base64Key), ByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * Despite its name, this routine both encrypts and decrypts, for any enum value, ECB or CBC;
     * forEncryption picks the Cipher mode. The key bytes are used as given, and doFinal throws on
     * a bad data length or bad padding.
     */
    public static byte[] symmetricECBEncryptByBC(boolean forEncryption, EncryptTypeByBC encryptType, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(encryptType.getName(), BouncyCastleProvider.PROVIDER_NAME);
        Key keySpec = new SecretKeySpec(key, SM4_ALGORITHM);

        if (forEncryption){
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }

       return cipher.doFinal(data);
    }
}

/*
 * Bouncy Castle helpers for SM2, SM3 and SM4, and for building EC keys on named curves. Keys are
 * rebuilt from raw coordinates or scalars, and SM2 signatures are made and checked with a fixed
 * user ID. The DER helpers convert signatures between an ASN.1 SEQUENCE of r and s and two 32-byte
 * halves. The static block registers the provider when the class loads, which the SM4 cipher
 * lookup by provider name relies on.
 */
package com.ralvalor.pki.oer.core;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.BigIntegers;

public class BCUtils {

    private static final String ECC_SM2_NAME = "sm2p256v1";
    private static final String NIST_P_256 = "secp256r1";
    private static final String BRAINPOOL_P_256_R1 = "brainpoolP256r1";

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /* 公钥、私钥转换 */
    public static PublicKey convertSM2PublicKey(BigInteger x, BigInteger y) {
        return convertPublicKey(ECC_SM2_NAME, x, y);
    }

    public static PublicKey convertNISTPPublicKey(BigInteger x, BigInteger y) {
        return convertPublicKey(NIST_P_256, x, y);
    }

    public static PublicKey convertBRAINPOOLPublicKey(BigInteger x, BigInteger y) {
        return convertPublicKey(BRAINPOOL_P_256_R1, x, y);
    }

    public static PrivateKey convertSM2PrivateKey(BigInteger d) {
        return convertPrivateKey(ECC_SM2_NAME, d);
    }

    public static PrivateKey convertNISTPPrivateKey(BigInteger d) {
        return convertPrivateKey(NIST_P_256, d);
    }

    /**
     * One helper serves all three public-key curves; x and y are affine coordinates placed on the
     * given named curve's parameters.
     */
    private static PublicKey convertPublicKey(String curveName, BigInteger x, BigInteger y) {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(curveName);
        // validatePoint rejects coordinates that are not on the curve
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecParameterSpec.getCurve().validatePoint(x, y), ecParameterSpec);
        return new BCECPublicKey("EC", ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    private static PrivateKey convertPrivateKey(String curveName, BigInteger d) {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(curveName);
        // The scalar d is used as given with the named curve's parameters.
        return new BCECPrivateKey("EC", new ECPrivateKeySpec(d, ecParameterSpec), BouncyCastleProvider.CONFIGURATION);
    }

    /* SM2算法 */
    public static byte[] sm2EncryptByBC(ECKeyParameters keyParameter, SecureRandom secureRandom, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        // BC加密
        SM2Engine sm2Engine = new SM2Engine();
        // Encryption mixes in randomness from secureRandom, so the same input gives a different
        // ciphertext on each call. Decryption needs the matching private key parameters.
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));

        return sm2Engine.processBlock(input,inOff,length);
    }

    public static byte[] sm2DecryptByBC(ECKeyParameters keyParameter, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        // BC解密
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(false, keyParameter);

        // Reads length bytes of ciphertext starting at inOff. A malformed or altered ciphertext
        // makes processBlock throw InvalidCipherTextException.
        return sm2Engine.processBlock(input,inOff,length);
    }

    public static byte[] sm2SignByBC(PrivateKey privateKey, byte[] data) throws CryptoException, InvalidKeyException {
        AsymmetricKeyParameter keyParameter = ECUtil.generatePrivateKeyParameter(privateKey);
        SM2Signer signer = new SM2Signer();
        ParametersWithRandom parametersWithRandom = new ParametersWithRandom(keyParameter,new SecureRandom());
        // The signer user ID is the bytes of "China", and sm2VerifyByBC uses the same ID, so
        // signatures made with any other ID will not verify here.
        ParametersWithID parametersWithID = new ParametersWithID(parametersWithRandom, "China".getBytes());
        signer.init(true,parametersWithID);
        signer.update(data,0,data.length);
        // The signature comes back DER-encoded as a SEQUENCE of r and s, the form that
        // sm2SignDerDecode splits.
        return signer.generateSignature();
    }

    public static byte[][] sm2SignDerDecode(byte[] sign) throws IOException {
        ASN1Sequence sequence = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(sign));
        // A well-formed SEQUENCE of another size yields null, while bytes that are not a SEQUENCE
        // make getInstance throw.
        if (sequence.size() != 2) {
            return null;
        }

        BigInteger r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue();

        // Each integer is fitted to 32 bytes; for example, r equal to 1 becomes 31 zero bytes
        // followed by 01.
        return new byte[][]{ByteArrayUtils.changeByteArrayLength(r),ByteArrayUtils.changeByteArrayLength(s)};
    }

    public static byte[] sm2SignDerEncode(byte[] r, byte[] s) throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();

        // Inputs are read as unsigned, so a half starting with 0x80 or more still encodes a
        // positive INTEGER, and DER adds the leading zero byte.
        v.add(new ASN1Integer(BigIntegers.fromUnsignedByteArray(r)));
        v.add(new ASN1Integer(BigIntegers.fromUnsignedByteArray(s)));

        return new DERSequence(v).getEncoded("DER");
    }

    public static boolean sm2VerifyByBC(PublicKey publicKey, byte[] data, byte[] sign) throws InvalidKeyException {
        AsymmetricKeyParameter keyParameter = ECUtil.generatePublicKeyParameter(publicKey);
        SM2Signer signer = new SM2Signer();
        ParametersWithID parametersWithID = new ParametersWithID(keyParameter, "China".getBytes());

        signer.init(false,parametersWithID);
        signer.update(data,0,data.length);
        // Expects the DER form produced by sm2SignByBC, so raw r and s halves must first go
        // through sm2SignDerEncode.
        return signer.verifySignature(sign);
    }

    /* SM3算法 */
    public static byte[] sm3DigestByBC(byte[] data){
        SM3Digest sm3Digest = new SM3Digest();

        sm3Digest.update(data,0,data.length);
        // SM3 output is 32 bytes whatever the input length, and an empty array still gives a
        // digest.
        byte[] out = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(out,0);
        return out;
    }

    /* SM4算法 */
    public static enum EncryptTypeByBC {
        /**
         * The name is the JCA transformation string passed to Cipher.getInstance.
         */
        SM4_ECB_PKCS7Padding("SM4/ECB/PKCS7Padding");

        private String name;

        private EncryptTypeByBC(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    private static final String SM4_ALGORITHM = "SM4";

    public static byte[] symmetricECBEncryptByBC(boolean forEncryption, EncryptTypeByBC encryptType, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(encryptType.getName(), BouncyCastleProvider.PROVIDER_NAME);
        // SM4 takes a 16-byte key; any other length makes cipher.init throw.
        Key keySpec = new SecretKeySpec(key, SM4_ALGORITHM);

        if (forEncryption){
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }

       // With PKCS7 padding, encrypting 16 bytes gives 32 because a full padding block is added.
       // Decryption throws when the padding does not check out, instead of returning bytes.
       return cipher.doFinal(data);
    }
}

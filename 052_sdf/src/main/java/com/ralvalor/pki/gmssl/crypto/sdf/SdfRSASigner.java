/*
 * The constructor derives the hash from the signature algorithm and opens the device session. init
 * picks the direction and the key, and update feeds the software digest. generateSignature or
 * verifySignature then builds the padded block and hands it to the device. Both directions build
 * the same block through encode, so verification compares the whole recovered block instead of
 * parsing it. release closes the session the constructor opened.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;

/**
 * RSA PKCS#1 v1.5 签名：摘要在软件中计算，签名用密码设备内部私钥运算，验签用外部公钥运算
 */
public class SdfRSASigner {

    private SdfSDK sdfSDK;

    private AlgorithmIdentifier digestAlgorithm;

    private Digest digest;

    private boolean forSigning;

    private SdfRSAKeyParameters keyParameters;

    /**
     * @param signatureAlgorithm 签名算法，如 SHA256WITHRSA 的算法标识
     */
    public SdfRSASigner(SdfCryptoType sdfCryptoType, AlgorithmIdentifier signatureAlgorithm) throws SdfSDKException {
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        // Maps, for example, SHA256WITHRSA to the SHA-256 identifier, and that same identifier is
        // later written into DigestInfo.
        this.digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(signatureAlgorithm);
        try {
            this.digest = BcDefaultDigestProvider.INSTANCE.get(digestAlgorithm);
        } catch (OperatorCreationException e) {
            throw new SdfSDKException("unSupport signature algorithm " + signatureAlgorithm.getAlgorithm(), e);
        }
        this.sdfSDK.init();
    }

    public void init(boolean forSigning, CipherParameters param) {
        this.forSigning = forSigning;
        this.keyParameters = (SdfRSAKeyParameters) param;
        // Drops any data fed before, so one instance can be initialised again for a new message.
        digest.reset();
    }

    public void update(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    /**
     * EMSA-PKCS1-v1_5 编码：00 01 FF..FF 00 DigestInfo
     */
    private byte[] encode(int length) throws SdfSDKException {
        // doFinal both reads the digest and resets it, so each sequence of updates yields exactly
        // one block.
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        byte[] digestInfo;
        try {
            digestInfo = new DigestInfo(digestAlgorithm, hash).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new SdfSDKException("encode digest info error", e);
        }
        // Keeps at least 8 FF bytes, since the FF count is length - digestInfo.length - 3.
        if (digestInfo.length + 11 > length) {
            throw new SdfSDKException("rsa key too short for digest info");
        }
        byte[] block = new byte[length];
        block[1] = 0x01;
        // For a 2048-bit key, length is 256. With a 51-byte DigestInfo, the FF run covers indexes
        // 2 to 203, index 204 stays 0 as the separator, and DigestInfo fills 205 to 255.
        Arrays.fill(block, 2, length - digestInfo.length - 1, (byte) 0xFF);
        System.arraycopy(digestInfo, 0, block, length - digestInfo.length, digestInfo.length);
        return block;
    }

    public byte[] generateSignature() throws SdfSDKException {
        if (!forSigning) {
            throw new IllegalStateException("SdfRSASigner not initialised for signature generation.");
        }
        SdfPrivateKey privateKey = keyParameters.getPrivateKey();
        SdfRSAPublicKey publicKey = sdfSDK.exportSignPublicKeyRsa(privateKey.getIndex());
        // The bit length is rounded up to bytes: 2048 bits gives 256 and 1023 gives 128. The
        // exported key is used only for this size.
        byte[] block = encode((publicKey.getBits() + 7) / 8);
        return sdfSDK.internalPrivateKeyOperationRsa(privateKey.getIndex(), privateKey.getPassword(), block);
    }

    /**
     * 签名不符或设备运算失败时返回 false
     */
    public boolean verifySignature(byte[] signature) throws SdfSDKException {
        if (forSigning) {
            throw new IllegalStateException("SdfRSASigner not initialised for verification");
        }
        SdfRSAPublicKey publicKey = SdfRSAPublicKey.getInstance(keyParameters.getPublicKey());
        // Computed before the try, so a key too short for the DigestInfo still throws instead of
        // returning false.
        byte[] expected = encode((publicKey.getBits() + 7) / 8);
        try {
            byte[] block = sdfSDK.externalPublicKeyOperationRsa(publicKey, signature);
            return Arrays.equals(expected, block);
        } catch (SdfSDKException e) {
            return false;
        }
    }

    public void release() throws SdfSDKException {
        sdfSDK.release();
    }
}

/*
 * Signs and verifies EC and SM2 signatures through a device SDK, with hashing done by a Digest the
 * subclass chooses. Use follows a fixed order. Construction initialises the SDK; init picks the
 * mode, key, user ID and digest; update calls feed the digest; then generateSignature or
 * verifySignature finishes the hash and calls the device; release frees the SDK. When signing,
 * only the finished hash, key index and password go to the device.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCSignature;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EC 签名基类：摘要由子类的 initDigest 决定，签名在密码设备内用私钥索引完成，验签用外部公钥。
 *
 * SM2（签名算法名为空或 SM3WITHSM2）的摘要包含用户 ID 和公钥计算的 Z 值；签名结果为 DER 编码的 (r, s)。
 */
public abstract class SdfECBaseSigner {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * SM2 默认用户 ID
     */
    private static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes();

    protected SdfSDK sdfSDK;

    /**
     * Created by the subclass in initDigest, fed by update, and finished by hash().
     */
    protected Digest digest;

    /**
     * Sets the fixed byte length of r and s during verification: (256 + 7) / 8 = 32 bytes, and 384
     * bits give 48.
     */
    protected int bits = Constants.KEY_BITS_256;

    private String signAlgName;

    private boolean forSigning;

    private SdfECKeyParameters ecKey;

    /**
     * Feeds the SM2 Z value in both modes. When verifying it comes from the key parameters; when
     * signing with SM2 it is read from the device by key index; when signing with another
     * algorithm it stays null.
     */
    private SdfECCPublicKey publicKey;

    public SdfECBaseSigner(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    public SdfECBaseSigner(SdfSDK sdfSDK) throws SdfSDKException {
        this(sdfSDK, Constants.SM3_WITH_SM2);
    }

    public SdfECBaseSigner(SdfSDK sdfSDK, String signAlgName) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.signAlgName = signAlgName;
        // SDK init runs inside the constructor, so a device failure stops construction with
        // SdfSDKException.
        this.sdfSDK.init();
    }

    /**
     * SM2 摘要：以用户 ID 和公钥计算 Z 值后开始
     */
    public abstract void initDigest(byte[] userid, SdfECCPublicKey ecCert) throws SdfSDKException;

    /**
     * 其他签名算法的摘要，如 SHA256WITHECDSA
     */
    public abstract void initDigest(String signAlgName) throws SdfSDKException;

    /**
     * param 为 SdfECKeyParameters 或带用户 ID 的 ParametersWithID；签名时为私钥形式，验签时为公钥形式
     */
    public void init(boolean forSigning, CipherParameters param) throws SdfSDKException {
        this.forSigning = forSigning;
        byte[] userId = DEFAULT_USER_ID;
        // A ParametersWithID is unwrapped so that its ID replaces the default user ID; a key of
        // any other class then fails the cast below with ClassCastException.
        if (param instanceof ParametersWithID) {
            userId = ((ParametersWithID) param).getID();
            param = ((ParametersWithID) param).getParameters();
        }
        this.ecKey = (SdfECKeyParameters) param;
        if (forSigning) {
            this.publicKey = null;
        } else {
            this.publicKey = ecKey.getSDFECCPublicKey();
        }
        if (isSM2()) {
            if (forSigning) {
                this.publicKey = sdfSDK.exportSignPublicKeyEcc(ecKey.getEcIndex());
            }
            initDigest(userId, this.publicKey);
        } else {
            initDigest(signAlgName);
        }
    }

    private boolean isSM2() {
        return signAlgName == null || Constants.SM3_WITH_SM2.equalsIgnoreCase(signAlgName);
    }

    public void update(byte b) {
        digest.update(b);
    }

    public void update(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    /**
     * Bouncy Castle's doFinal resets the digest, so the data fed so far is consumed once; a second
     * finish would hash nothing.
     */
    private byte[] hash() {
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    public byte[] generateSignature() throws SdfSDKException {
        if (!forSigning) {
            throw new IllegalStateException("SdfECBaseSigner not initialised for signature generation.");
        }
        // r and s come back from the device and are DER-encoded as a SEQUENCE of two INTEGERs.
        SdfECCSignature signature = sdfSDK.internalSignECC(ecKey.getEcIndex(), ecKey.getPassword(), hash());
        try {
            return GMSSLECUtils.derEncodeSignature(signature.getR(), signature.getS());
        } catch (IOException e) {
            throw new SdfSDKException("encode signature error", e);
        }
    }

    /**
     * 验签失败（包括签名格式错误）返回 false
     */
    public boolean verifySignature(byte[] signature) {
        if (forSigning) {
            throw new IllegalStateException("SdfECBaseSigner not initialised for verification");
        }
        byte[] hash = hash();
        try {
            ASN1Sequence sequence = ASN1Sequence.getInstance(signature);
            // r and s are left-padded to the key size. A value longer than that length, a missing
            // element or a non-sequence input throws a RuntimeException, which the catch turns
            // into false.
            int length = (bits + 7) / 8;
            byte[] r = BigIntegers.asUnsignedByteArray(length, ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue());
            byte[] s = BigIntegers.asUnsignedByteArray(length, ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue());
            // A failed check shows up as this call throwing, so reaching the next line means the
            // signature matched.
            sdfSDK.externalVerifyECC(publicKey, hash, new SdfECCSignature(r, s), signAlgName);
            return true;
        } catch (SdfSDKException | RuntimeException e) {
            logger.debug("verify signature failed", e);
            return false;
        }
    }

    public void release() throws SdfSDKException {
        if (sdfSDK != null) {
            sdfSDK.release();
        }
    }
}

/*
 * Software-digest half of an EC signer built on SdfECBaseSigner; these overrides choose and
 * prepare the digest. For SM2, an SM3 digest is seeded with the Z value computed from the user ID,
 * the SM2 curve constants and the signer's public point. For ECDSA names, the matching SHA digest
 * is picked.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

import java.math.BigInteger;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

public class SdfEcSignerWithSoftDigest extends SdfECBaseSigner {
    public SdfEcSignerWithSoftDigest() throws SdfSDKException {
        super(SdfCryptoType.YUNHSM);
    }

    public SdfEcSignerWithSoftDigest(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        super(sdfCryptoType.getSdfSDK());
    }

    public SdfEcSignerWithSoftDigest(SdfSDK sdfSDK) throws SdfSDKException {
        super(sdfSDK);
    }

    public SdfEcSignerWithSoftDigest(SdfSDK sdfSDK, String signAlgName) throws SdfSDKException {
        super(sdfSDK, signAlgName);
    }

    public SdfEcSignerWithSoftDigest(SdfCryptoType sdfCryptoType, String signAlgName) throws SdfSDKException {
        super(sdfCryptoType.getSdfSDK(), signAlgName);
    }

    public SdfEcSignerWithSoftDigest(SdfCryptoType sdfCryptoType, String signAlgName, int bits) throws SdfSDKException {
        super(sdfCryptoType.getSdfSDK(), signAlgName);
        // bits is inherited from the base signer and is assigned only after super has run.
        this.bits = bits;
    }


    @Override
    public void initDigest(byte[] userid, SdfECCPublicKey ecCert) throws SdfSDKException {

        // The digest is assigned first because getZ hashes through this same field.
        this.digest = new SM3Digest();
        byte[] z = getZ(userid, ecCert.getX(), ecCert.getY());
        // Bouncy Castle's doFinal resets the digest inside getZ, so the same SM3 instance starts
        // fresh here and Z becomes the prefix of every message hashed after it.
        this.digest.update(z, 0, z.length);
    }

    @Override
    public void initDigest(String signAlgName) throws SdfSDKException {
        // Matching is case-insensitive, so "sha256withecdsa" selects SHA-256, and any unlisted
        // name throws.
        switch (signAlgName.toUpperCase()) {
            case "SHA1WITHECDSA":
                digest = new SHA1Digest();
                break;
            case "SHA256WITHECDSA":
                digest = new SHA256Digest();
                break;
            case "SHA384WITHECDSA":
                digest = new SHA384Digest();
                break;
            case "SHA512WITHECDSA":
                digest = new SHA512Digest();
                break;
            default:
                throw new SdfSDKException("unSupport signAlg " + signAlgName);
        }
    }

    // SM2 Z value: hash of ENTL || ID || a || b || xG || yG || xA || yA
    private byte[] getZ(byte[] userid, byte[] x, byte[] y) {

        // Reset drops any input already in the digest so that Z covers only the fields below.
        digest.reset();

        addUserID(digest, userid);

        // a, b and the base point G come from the SM2 named curve, not from the signer's key.
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(GMSSLX509Utils.ECC_SM2_NAME);
        ECCurve curve = ecParameterSpec.getCurve();
        ECPoint G = ecParameterSpec.getG();

        addFieldElement(digest, curve.getA().toBigInteger());
        addFieldElement(digest, curve.getB().toBigInteger());
        addFieldElement(digest, G.getAffineXCoord().toBigInteger());
        addFieldElement(digest, G.getAffineYCoord().toBigInteger());
        // The device coordinates are read as unsigned big-endian, so no byte acts as a sign.
        addFieldElement(digest, BigIntegers.fromUnsignedByteArray(x));
        addFieldElement(digest, BigIntegers.fromUnsignedByteArray(y));

        // For the SM3 digest this buffer holds 32 bytes.
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);

        return result;
    }


    private void addUserID(Digest digest, byte[] userid) {
        // ENTL is the ID length in bits, written as two big-endian bytes. For example, a 16-byte
        // ID gives 128 bits, written as 0x00 0x80.
        int len = userid.length * 8;
        digest.update((byte) (len >> 8 & 0xFF));
        digest.update((byte) (len & 0xFF));
        digest.update(userid, 0, userid.length);
    }

    private void addFieldElement(Digest digest, BigInteger p) {

        // Every curve value passes through the same asUnsignedByteArray32 encoding before hashing,
        // so all six fields share one byte layout.
        byte[] in = GMSSLByteArrayUtils.asUnsignedByteArray32(p);
        digest.update(in, 0, in.length);
    }


}

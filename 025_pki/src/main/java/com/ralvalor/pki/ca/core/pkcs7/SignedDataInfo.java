package com.ralvalor.pki.ca.core.pkcs7;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * PKCS#7签名数据解析结果：签名原文、签名值及签名者使用的算法
 */
public class SignedDataInfo {

    private byte[] content; // 签名原文

    private byte[] signData; // 签名值

    private String signAlgOId; // 签名算法OID

    private String digestAlgOId; // 摘要算法OID

    public SignedDataInfo(byte[] content, byte[] signData, String signAlgOId, String digestAlgOId) {
        this.content = content;
        this.signData = signData;
        this.signAlgOId = signAlgOId;
        this.digestAlgOId = digestAlgOId;
    }

    public byte[] getContent() {
        return content;
    }

    public byte[] getSignData() {
        return signData;
    }

    public String getSignAlgOId() {
        return signAlgOId;
    }

    public String getDigestAlgOId() {
        return digestAlgOId;
    }

    /**
     * Whether the signature OID names ECDSA on a NIST key: the curve OID prime256v1, id-ecPublicKey or
     * ecdsa-with-SHA256. A null signature OID throws, as a direct equals on it would.
     */
    public boolean isEcdsaSignAlg() {
        return signAlgOId.equals(X9ObjectIdentifiers.prime256v1.getId())
                || signAlgOId.equals(X9ObjectIdentifiers.ecdsa_with_SHA256.getId())
                || signAlgOId.equals(X9ObjectIdentifiers.id_ecPublicKey.getId());
    }
}

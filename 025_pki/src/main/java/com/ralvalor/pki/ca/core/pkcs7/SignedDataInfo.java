package com.ralvalor.pki.ca.core.pkcs7;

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
}

package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.itsca.oer.cert.bean.OEREciesEncryptedKey;

/**
 * 如下内容翻译自 三代协议 SDEE1609Dot2VelcFirstCodingParamsASN1
 * <p>
 * RecipientInfo ::= CHOICE {
 * pskRecipInfo PreSharedKeyRecipientInfo (WITH COMPONENTS {...,permissions ABSENT}),
 * symmRecipInfo SymmRecipientInfo,
 * certRecipInfo PKRecipientInfo,
 * ...
 * }
 */
public class OERRecipientInfo {


    /**
     * 接收类型
     */
    private String recipientType;

    /**
     * HashAlgorithm HashAlgorithm,
     * --[1]
     * 定义了一个用于哈希函数的算法参考ID。
     * enum { sha256, sha384, sha512, sm3, ... }
     */
    private String hashAlg;

    /**
     * recipientId HashedId8
     * --[2]
     * 证书的哈希或公钥的哈希，取决于上下文。参考定义1609Dot2 HashedId8。注意: 在所有情况下，包含证书的哈希应该是最后 8 字节，使用 SHA-256 计算。
     */
    private String recipientId;

    /**
     * kek EciesNistP256EncryptedKey
     * --[3]
     * 保存使用 ECIES 包括的 AES 密钥的信息(按照 IEEE1609.2 中的加密方案)
     */
    private OEREciesEncryptedKey kek;


    public String getRecipientType() {
        return recipientType;
    }

    /**
     * Free text: nothing here ties the value to one of the RecipientInfo CHOICE alternatives.
     */
    public void setRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    public String getRecipientId() {
        return recipientId;
    }

    /**
     * Any string is stored as given; nothing here checks that it holds the 8-byte HashedId8
     * described above.
     */
    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public OEREciesEncryptedKey getKek() {
        return kek;
    }

    /**
     * Keeps the caller's reference, not a copy, so getKek returns that same object.
     */
    public void setKek(OEREciesEncryptedKey kek) {
        this.kek = kek;
    }
}

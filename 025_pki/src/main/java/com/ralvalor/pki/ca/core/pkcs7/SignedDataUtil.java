/*
 * Decodes a Base64 PKCS#7 ContentInfo that wraps SignedData and reduces it to a SignedDataInfo.
 * The result holds the encapsulated content bytes, the first signer's signature value, and that
 * signer's signature and digest algorithm OIDs. Malformed input is not caught here, so decoding
 * and ASN.1 parsing exceptions reach the caller.
 */
package com.ralvalor.pki.ca.core.pkcs7;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.util.encoders.Base64;

/**
 * PKCS#7签名数据（SignedData）解析
 */
public class SignedDataUtil {

    private SignedDataUtil() {
    }

    /**
     * 解析Base64编码的PKCS#7 ContentInfo（内含SignedData，原文以OCTET STRING携带），取第一个签名者的签名
     *
     * @param data Base64编码的签名数据
     */
    public static SignedDataInfo resolve(String data) {
        ContentInfo contentInfo = ContentInfo.getInstance(Base64.decode(data));
        SignedData signedData = SignedData.getInstance(contentInfo.getContent().toASN1Primitive());
        // The encapsulated content must be present and be an OCTET STRING. A detached signature
        // has no content, so getContent is null and this line throws.
        byte[] content = ASN1OctetString.getInstance(signedData.getContentInfo().getContent().toASN1Primitive()).getOctets();
        // Only the signer at index 0 is read and any further signers are ignored. An empty
        // SignerInfos set makes getObjectAt throw.
        SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
        // getEncryptedDigest holds the raw signature value. The digest-encryption algorithm OID
        // becomes signAlgOId and the digest algorithm OID becomes digestAlgOId.
        return new SignedDataInfo(content, signerInfo.getEncryptedDigest().getOctets(),
                signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().getId(),
                signerInfo.getDigestAlgorithm().getAlgorithm().getId());
    }
}

/*
 * Builds an SM2EnvelopedData for one recipient certificate. A fresh AES session key is generated,
 * and KmSoft turns the certificate's subject, serial number and public key plus the raw key bytes
 * into the recipient set. KmSoft also builds the encrypted content info from the same key and
 * certificate, and the three parts are joined under version 1.
 */
package com.ralvalor.pki.ca.core.pkcs7;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.km.KmSoft;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

public class EnvelopedDataUtil {

    public static final Integer RSA_ALG = 1;
    public static final Integer SM2_ALG = 2;
    /**
     * sm2一般为256
     */
    public static final Integer SM2_PWD_LENGTH = 256;
    /**
     * aes密钥长度，默认为128
     */
    public static final Integer AES_PWD_LENGTH = 128;
    public static final Integer VERISON = 1;

    public static final String AES_ALG_NAME = "AES";

    /**
     * 生成sm2的数字信封
     * @param keyAlg 消息加密用的公钥类型
     * @param encCert 消息加密用的证书
     * @return sm2数字信封
     * @throws Exception
     */
    public static SM2EnvelopedData getEnvelopedData(Integer keyAlg, X509Certificate encCert) throws Exception {
        ASN1Integer version = new ASN1Integer(VERISON);

        // 创建随机数发生器
        SecureRandom sr = new SecureRandom();

        // 获取用于生成密钥的 KeyGenerator对象
        KeyGenerator kGen = KeyGenerator.getInstance(AES_ALG_NAME);
        // The session key is 128 bits (AES_PWD_LENGTH) drawn from a new SecureRandom, so each call
        // yields a different key.
        kGen.init(AES_PWD_LENGTH, sr);
        // 生成密钥
        SecretKey sessionKey = kGen.generateKey();

        KmSoft kmSoft = new KmSoft();
        ASN1Set recipientInfos = kmSoft.makeRecipientInfos(keyAlg, CertUtil.getSubjectByX509Cert(encCert),
                encCert.getSerialNumber(), encCert.getPublicKey(), sessionKey.getEncoded());
        // Both calls receive the same sessionKey, which ties the recipient set to this content
        // info.
        EncryptedContentInfo encryptedContentInfo = kmSoft.makeEncryptedContentInfo(keyAlg, sessionKey, encCert);
        SM2EnvelopedData sm2EnvelopedData = new SM2EnvelopedData(version, recipientInfos, encryptedContentInfo);
        return sm2EnvelopedData;
    }




}

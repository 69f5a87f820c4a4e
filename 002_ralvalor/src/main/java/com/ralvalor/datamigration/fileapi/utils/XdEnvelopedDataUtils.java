/*
 * Builds and parses CMS EnvelopedData structures with Bouncy Castle, where the content is
 * encrypted with sms4_cbc under a content key that arrives already encrypted. Both builders
 * assemble the same EncryptedContentInfo (DATA content type, the IV as sms4_cbc parameters, and
 * the ciphertext) and differ only in the recipient. One records the encrypted key with an HSM key
 * index and the sms4_ecb identifier, at version 5. The other addresses a certificate holder
 * through an SM2 KeyTransRecipientInfo at version 1 and wraps the result with SM2_ENVELOPED_DATA.
 * The parsers read the first RecipientInfo and return its fields as byte arrays in a map, keyed by
 * the public string constants.
 */
package com.ralvalor.datamigration.fileapi.utils;

import com.ralvalor.datamigration.fileapi.bean.Sm2EnvelopedData;
import com.ralvalor.datamigration.fileapi.bean.Sm2KeyTransRecipientInfo;
import com.ralvalor.datamigration.fileapi.bean.XdEnvelopedData;
import com.ralvalor.datamigration.fileapi.bean.XdRecipientInfo;
import com.ralvalor.datamigration.fileapi.exception.SingleFileCryptoException;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class XdEnvelopedDataUtils {
    /**
     * Both builders write this OID as the content type of every EncryptedContentInfo; the parsers
     * never read it back.
     */
    private static final String  DATA = "1.2.156.10197.6.1.4.2.1";
    /**
     * Only the certificate-based builder uses this OID, as the outer type of the Sm2EnvelopedData
     * it returns.
     */
    private static final String  SM2_ENVELOPED_DATA = "1.2.156.10197.6.1.4.2.3";

    /**
     * The parsers return their results under these keys. The two algorithm entries hold the OID's
     * dotted text as bytes, not its DER encoding.
     */
    public static final String ENCRYPTED_KEY = "key";
    public static final String ENCRYPTED_KEY_ALG = "keyAlg";
    public static final String ENCRYPTED_KEY_IV = "keyAlgIv";
    public static final String ENCRYPTED_CONTENT = "content";
    public static final String ENCRYPTED_CONTENT_IV = "contentIv";
    public static final String ENCRYPTED_CONTENT_ALG = "contentAlg";
    public static final String ENCRYPTED_CERT_SN = "certSn";
    public static final String ENCRYPTED_CERT_DN = "certDn";

    /**
     * 组装EnvelopedData结构
     * @param encryptedContent 保护后的数据
     * @param encryptedKey 加密密钥
     * @param iv SMS4加密内容使用的初始化向量
     * @param hsmKeyIndex 客户密钥所在索引
     * @return XdEnvelopedData 保护后数据的最终结构
     * @throws Exception
     */
    public static XdEnvelopedData buildEnvelopedData(byte[] encryptedContent, byte[] encryptedKey, byte[] iv, String hsmKeyIndex) throws Exception{
        // RecipientInfo
        XdRecipientInfo recipientInfo = buildRecipientInfo( encryptedKey,hsmKeyIndex);

        // RecipientInfos ::= SET OF RecipientInfo
        ASN1Set recipientInfos = new DERSet(recipientInfo);

        // EncryptedContentInfo
        ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier(DATA);
        // The IV is stored as an OCTET STRING in the algorithm parameters, which is where
        // parseXdEnvelopedData reads ENCRYPTED_CONTENT_IV from.
        ASN1OctetString IV = new DEROctetString(iv);
        AlgorithmIdentifier contentEncryptionAlgorithm=new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc,IV);
        ASN1OctetString content = new DEROctetString(encryptedContent);
        EncryptedContentInfo contentInfo = new EncryptedContentInfo(contentType, contentEncryptionAlgorithm, content);

        // EnvelopedData
        XdEnvelopedData envelopedData = new XdEnvelopedData(5, recipientInfos, contentInfo);
        // The result has version 5 and exactly one RecipientInfo, and parseXdEnvelopedData only
        // ever reads the recipient at index 0.
        return envelopedData;
    }

    /**
     * 组装EnvelopData，基于公钥加密
     * @param encryptedContent 保护后的数据
     * @param encryptedKey 加密密钥
     * @param iv SMS4加密内容使用的初始化向量
     * @param x509Certificate 保护目标的公钥证书
     * @return Sm2EnvelopedData
     * @throws Exception
     */
    public static Sm2EnvelopedData buildEnvelopedData(byte[] encryptedContent, byte[] encryptedKey, byte[] iv, X509Certificate x509Certificate) throws Exception{
        // 生成RecipientInfos
        // IssuerAndSerialNumber
        IssuerAndSerialNumber issuerAndSerialNumber = buildIssuerAndSerialNumber(x509Certificate);
        // RecipientIdentifier
        RecipientIdentifier recipientIdentifier = buildRecipientIdentifier(issuerAndSerialNumber);
        // This method does no encryption itself: encryptedKey and encryptedContent are placed into
        // OCTET STRINGs exactly as given.
        ASN1OctetString encryptedKeyValue = new DEROctetString(encryptedKey);
        // The identifier has no parameters, so if parseXdEnvelopedData reads this recipient it
        // stores an empty array under ENCRYPTED_KEY_IV.
        AlgorithmIdentifier encryptedKeyAlgOid = new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt);
        // KeyTransRecipientInfo
        Sm2KeyTransRecipientInfo keyTransRecipientInfo = buildKeyTransRecipientInfo(recipientIdentifier, encryptedKeyAlgOid,encryptedKeyValue);
        // RecipientInfo
        RecipientInfo recipientInfo = buildRecipientInfo(keyTransRecipientInfo);
        // RecipientInfos ::= SET OF RecipientInfo
        ASN1Set recipientInfos = new DERSet(recipientInfo);

        // EncryptedContentInfo
        ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier(DATA);
        // The content side uses the same sms4_cbc-with-IV layout as the HSM-index builder.
        AlgorithmIdentifier contentEncryptionAlgorithm=new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc,new DEROctetString(iv));
        EncryptedContentInfo contentInfo = new EncryptedContentInfo(contentType, contentEncryptionAlgorithm, new DEROctetString(encryptedContent));
        // EnvelopedData
        XdEnvelopedData envelopedData = new XdEnvelopedData(1, recipientInfos, contentInfo);
        // Unlike the HSM-index builder, this wraps the version-1 EnvelopedData with the
        // SM2_ENVELOPED_DATA OID. parseEnvelopedData is the method that returns this
        // Sm2EnvelopedData form.
        Sm2EnvelopedData sm2EnvelopedData = new Sm2EnvelopedData(SM2_ENVELOPED_DATA, envelopedData);
        return sm2EnvelopedData;
    }

    /**
     * 解析自定义SM2_ENVELOPED_DATA
     * @param content 编码后的SM2_ENVELOPED_DATA
     * @return Sm2EnvelopedData
     */
    public static  Sm2EnvelopedData parseEnvelopedData(byte[] content){
        // All decoding is left to Sm2EnvelopedData.getInstance. No exception is converted here,
        // unlike the other two parsers, which rethrow as SingleFileCryptoException.
        Sm2EnvelopedData sm2EnvelopedData = new Sm2EnvelopedData().getInstance(content);
        return sm2EnvelopedData;
    }

    private static IssuerAndSerialNumber buildIssuerAndSerialNumber(X509Certificate x509Certificate){
        // The recipient is identified by the certificate's issuer name and serial number.
        // parseRecipientInfo later returns these as the certDn and certSn strings.
        return new IssuerAndSerialNumber(X500Name.getInstance(x509Certificate.getIssuerDN()),x509Certificate.getSerialNumber());
    }
    private static RecipientIdentifier buildRecipientIdentifier(IssuerAndSerialNumber issuerAndSerialNumber){
        return new RecipientIdentifier(issuerAndSerialNumber);
    }

    private static Sm2KeyTransRecipientInfo buildKeyTransRecipientInfo(RecipientIdentifier recipientIdentifier,AlgorithmIdentifier encryptAlgOid,ASN1OctetString encryptedKeyValue){
        return new Sm2KeyTransRecipientInfo(recipientIdentifier,encryptAlgOid,encryptedKeyValue);
    }

    private static RecipientInfo buildRecipientInfo(Sm2KeyTransRecipientInfo keyTransRecipientInfo){
        // Re-reads the custom structure's ASN.1 form as a standard RecipientInfo so that it can be
        // placed in the DERSet of RecipientInfos.
        return new RecipientInfo(keyTransRecipientInfo.toASN1Primitive());
    }

    /**
     * 组装KeyTransRecipientInfo，密钥保护用
     * @param encryptedKey 加密密钥
     * @param hsmKeyIndex 客户密钥所在索引
     * @return XdRecipientInfo
     * @throws Exception 异常
     */
    private static XdRecipientInfo buildRecipientInfo(byte[] encryptedKey,String hsmKeyIndex) throws Exception{

        // The version (5) and the sms4_ecb identifier are fixed; only the key index and the
        // encrypted key change from call to call.
        XdRecipientInfo recipientInfo=new XdRecipientInfo(5,hsmKeyIndex, GMObjectIdentifiers.sms4_ecb.getId(),encryptedKey);
        return recipientInfo;
    }




    /**
     * Each recipient-side decoding stage catches every exception, including its own null check,
     * and throws SingleFileCryptoException with a message naming that stage.
     */
    public static Map<String,byte[]> parseXdEnvelopedData(byte [] content) throws SingleFileCryptoException {
        Map<String,byte[]> envelopDataMap = new HashMap<>();
        EnvelopedData envelopedData;
        try {
            envelopedData = EnvelopedData.getInstance(content);
            if(envelopedData==null){
                throw new SingleFileCryptoException("parse EnvelopData error");
            }
        }catch (Exception e){
            throw new SingleFileCryptoException("parse EnvelopData error");
        }

        RecipientInfo recipientInfo;
        try {
            // Only the first element is read. For an empty set the index lookup throws, and this
            // is reported as a recipientInfo error.
            recipientInfo = RecipientInfo.getInstance(envelopedData.getRecipientInfos().getObjectAt(0).toASN1Primitive());
            if(recipientInfo==null){
                throw new SingleFileCryptoException("parse EnvelopData error---recipientInfo");
            }
        }catch (Exception e){
            throw new SingleFileCryptoException("parse EnvelopData error---recipientInfo");
        }

        KeyTransRecipientInfo keyTransRecipientInfo;
        try {
            // Any recipient choice that does not decode as a KeyTransRecipientInfo fails at this
            // stage.
            keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(recipientInfo.getInfo());
            if(keyTransRecipientInfo==null){
                throw new SingleFileCryptoException("parse EnvelopData error---keyTransRecipientInfo");
            }
        }catch (Exception e){
            throw new SingleFileCryptoException("parse EnvelopData error---keyTransRecipientInfo");
        }

        // 取得加密密钥以及算法标识
        //加密密钥的算法标识
        AlgorithmIdentifier keyEncryptionAlg = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
        if(keyTransRecipientInfo==null)throw new SingleFileCryptoException("parseXdEnvelopedData: keyTransRecipientInfo is null");
        
        //加密密钥的值
        ASN1OctetString encryptedKeyOctetString = keyTransRecipientInfo.getEncryptedKey();
        if(encryptedKeyOctetString==null)throw new SingleFileCryptoException("parseXdEnvelopedData: encryptedKeyOctetString is null");
        byte[] encryptedKey = encryptedKeyOctetString.getOctets();

        //加密密钥的算法类型（如 SMS4）
        ASN1ObjectIdentifier encryptedKeyAlgOid = keyEncryptionAlg.getAlgorithm();
        if(encryptedKeyAlgOid==null){
            throw new SingleFileCryptoException("parseXdEnvelopedData: encryptedKeyAlgOid is null");
        }
        // Stores the OID's dotted string, encoded in the platform default charset, not its DER
        // bytes; the content algorithm entry is stored the same way.
        byte[] encryptedKeyAlg = encryptedKeyAlgOid.getId().getBytes();
        envelopDataMap.put(ENCRYPTED_KEY, encryptedKey);
        envelopDataMap.put(ENCRYPTED_KEY_ALG, encryptedKeyAlg);

        //加密密钥使用的 iv
        ASN1Encodable ivParameter = keyEncryptionAlg.getParameters();
        // Missing parameters, as the SM2 builder's key identifier has, produce an empty array
        // rather than no entry, so every returned map contains ENCRYPTED_KEY_IV.
        if (ivParameter == null){
            envelopDataMap.put(ENCRYPTED_KEY_IV,new byte[0]);;
        }else {
            // Parameters that are present must decode as an OCTET STRING. This step is outside the
            // try blocks, so an exception thrown by getInstance reaches the caller unconverted.
            byte[] encryptedKeyIv = DEROctetString.getInstance(ivParameter.toASN1Primitive()).getOctets();
            envelopDataMap.put(ENCRYPTED_KEY_IV, encryptedKeyIv);
        }


        // 取得加密内容
        EncryptedContentInfo contentInfo = envelopedData.getEncryptedContentInfo();
        // The content-side steps have neither null checks nor try blocks, so missing content or IV
        // parameters surface as runtime exceptions rather than SingleFileCryptoException.
        byte[] encryptedContent = contentInfo.getEncryptedContent().getOctets();
        envelopDataMap.put(ENCRYPTED_CONTENT,encryptedContent);

        // 取得加密内容算法标识、初始化向量
        AlgorithmIdentifier algorithmIdentifier = contentInfo.getContentEncryptionAlgorithm();
        ASN1ObjectIdentifier contentAlg = ASN1ObjectIdentifier.getInstance(algorithmIdentifier.getAlgorithm());
        envelopDataMap.put(ENCRYPTED_CONTENT_ALG,contentAlg.getId().getBytes());
        // Expects the IV OCTET STRING that both builders put into the sms4_cbc parameters.
        ASN1OctetString contentIv = DEROctetString.getInstance(algorithmIdentifier.getParameters());
        envelopDataMap.put(ENCRYPTED_CONTENT_IV, contentIv.getOctets());
        return envelopDataMap;
    }

    // 取出recipientInfo中的证书序列号、证书DN
    public static Map<String,byte[]> parseRecipientInfo(byte[] content) throws SingleFileCryptoException {
        // The whole chain runs inside one try block, and any decoding error is rethrown as
        // SingleFileCryptoException. A null recipient identifier leaves the map empty rather than
        // causing a failure.
        Map<String,byte[]> envelopDataMap = new HashMap<>();
        try {
            EnvelopedData envelopedData = EnvelopedData.getInstance(content);
            // 取得RecipientInfo中的证书序列号
            RecipientInfo recipientInfo = RecipientInfo.getInstance(envelopedData.getRecipientInfos().getObjectAt(0).toASN1Primitive());
            // 公钥保护的密钥
            KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(recipientInfo.getInfo());
            // 取得公钥保护密钥的证书信息
            RecipientIdentifier recipientIdentifier = keyTransRecipientInfo.getRecipientIdentifier();
            if(recipientIdentifier!=null){
                IssuerAndSerialNumber issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(recipientIdentifier.getId());
                if(issuerAndSerialNumber!=null){
                    // The serial number becomes decimal text bytes and the issuer becomes its
                    // X500Name string bytes; for example, serial 4660 becomes the four ASCII bytes
                    // of "4660".
                    byte[] certSn = issuerAndSerialNumber.getSerialNumber().toString().getBytes();
                    byte[] certDn = issuerAndSerialNumber.getName().toString().getBytes();
                    envelopDataMap.put(ENCRYPTED_CERT_SN, certSn);
                    envelopDataMap.put(ENCRYPTED_CERT_DN, certDn);
                }
            }
        } catch (Exception e){
            throw new SingleFileCryptoException("getCertSn : parse envelopedData error");
        }
        return envelopDataMap;
    }

}

/*
 * Builds the CMS/PKCS#7 structures of a SCEP CertRep response and maps internal error codes to
 * SCEP failInfo values. createRepSignedData is the main path. For a successful status it envelops
 * the payload for the client through createEnvelopedData and createEncryptedContentInfo. It then
 * gathers the SCEP authenticated attributes, has them signed by either createSignerInfosByHsm or
 * createSignerInfos, and wraps everything in a SignedData. The createSourceRepSignedData overloads
 * build SignedData without any signer that only carries certificates, CRLs or a
 * SignedAndEnvelopedData. The signing settings (HSM flag, key algorithm, key index and password,
 * RA private key) come from the static CommonVariable state.
 */
package com.ralvalor.pki.ra.openapi.core.scep;

import com.ralvalor.ca.asn1.DigestObjectIdentifiers;
import com.ralvalor.pki.core.exception.UtilException;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAEncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.ra.core.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.RsaObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SymmetryObjectIdentifiers;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.pkcs7.SignedAndEnvelopedData;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.RFC4519StyleUpperCase;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.x509.X509CRLImpl;

/**
 * 包含工具类功能：
 * 1、CertRep数据包（CMS标准）环形结构数据包的创建，包括签名加密等
 * 2、CertRep作答的failInfo获取
 */
public class CertRepUtils {

    private static Logger logger = LoggerFactory.getLogger(CertRepUtils.class);

    /**
     * 封装 EnvelopedData
     *
     * @param sourceData
     * @param x509CertClient
     * @return
     * @throws Exception
     */
    public static EnvelopedData createEnvelopedData(byte[] sourceData, X509Certificate x509CertClient) throws Exception {
        // Picks a random symmetric content key and a key-transport algorithm from the client
        // certificate's signature algorithm name, not from its key type. SM3withSM2 yields an SM4
        // key wrapped with SM2, SHA256withECDSA an AES-128 key wrapped with ECIES, and the three
        // RSA names an AES-128 key wrapped with RSA; any other name throws UtilException. The
        // wrapped key goes into a single KeyTransRecipientInfo, and the payload is encrypted with
        // the same key by createEncryptedContentInfo.
        EncryptedContentInfo encryptedContentInfo = null;
        RecipientInfo tempRecipientInfo = null;
        AlgorithmIdentifier keyEncryptionAlgorithm = null;
        SecretKey symKey = null;
        PublicKey keyEncryptionKey = x509CertClient.getPublicKey();
        logger.info("客户端公钥加密对称密钥====:{}", keyEncryptionKey);
        DEROctetString encryptedKey = null;
        // 根据证书算法的不同，选择响应的加密算法
        if ("SM3withSm2".equalsIgnoreCase(x509CertClient.getSigAlgName())) {
            SecureRandom random = new SecureRandom();
            // SM4 has a fixed 128-bit key, so the generator is given only the random source and no
            // size.
            KeyGenerator kGen = KeyGenerator.getInstance("SM4", new BouncyCastleProvider());
            kGen.init(random);
            symKey = kGen.generateKey();
            // The key-wrapping algorithm identifier is written without parameters in every branch.
            keyEncryptionAlgorithm = new AlgorithmIdentifier(SM2ObjectIdentifiers.sm2256_encrypt);
            try {
                // 服务端对称密钥明文使用对方的公钥加密得到密文
                String encData = GMSSLSM2EncryptUtils.encryptASN1ByBC(keyEncryptionKey, Base64.toBase64String(symKey.getEncoded()));
                logger.info("SM2 服务端对称密钥加密之后的密文数据:{}", encData);
                encryptedKey = new DEROctetString(GMSSLByteArrayUtils.base64Decode(encData));
            } catch (CryptoException e) {
                throw new UtilException("SM2 使用公钥加密会话密钥异常", e);
            }
        } else if ("SHA256WITHECDSA".equalsIgnoreCase(x509CertClient.getSigAlgName())) {
            SecureRandom random = new SecureRandom();
            // 使用对称算法生成对称密钥
            KeyGenerator kGen = KeyGenerator.getInstance("AES", new BouncyCastleProvider());
            kGen.init(128, random);
            symKey = kGen.generateKey();
            keyEncryptionAlgorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.ecies);
            try {
                // 服务端对称密钥明文使用对方的公钥加密得到密文
                byte[] encData = GMSSLBCCipherUtils.encryptData("ECIES", keyEncryptionKey, symKey.getEncoded());
                logger.info("ECIES 服务端对称密钥加密之后的密文数据:{}", Base64.toBase64String(encData));
                encryptedKey = new DEROctetString(encData);
            } catch (Exception e) {
                throw new UtilException("NIST 使用公钥加密会话密钥异常", e);
            }
        } else if ("SHA256WITHRSA".equalsIgnoreCase(x509CertClient.getSigAlgName()) || "SHA1WITHRSA".equalsIgnoreCase(x509CertClient.getSigAlgName()) || "SHA-1WITHRSA".equalsIgnoreCase(x509CertClient.getSigAlgName())) {
            SecureRandom random = new SecureRandom();
            // 使用对称算法生成对称密钥
            KeyGenerator kGen = KeyGenerator.getInstance("AES");
            kGen.init(128, random);
            symKey = kGen.generateKey();
            keyEncryptionAlgorithm = new AlgorithmIdentifier(RsaObjectIdentifiers.rsaEncryption);
            try {
                // 服务端对称密钥明文使用对方的公钥加密得到密文
                String encData = GMSSLRSAEncryptUtils.encryptDataByBC(keyEncryptionKey, Base64.toBase64String(symKey.getEncoded()));
                logger.info("RSA 服务端对称密钥加密之后的密文数据：{}", encData);
                encryptedKey = new DEROctetString(GMSSLByteArrayUtils.base64Decode(encData));
            } catch (Exception e) {
                throw new UtilException("RSA 使用公钥加密会话密钥异常", e);
            }
        } else {
            throw new UtilException("不支持的公钥加密会话密钥");
        }
        // The client is identified by its certificate's issuer DN and serial number; the DN is
        // rebuilt from its string form in the upper-case RFC 4519 style, so its encoding follows
        // that style rather than the certificate's own bytes.
        IssuerAndSerialNumber issuerAnd = new IssuerAndSerialNumber(
                new X500Name(RFC4519StyleUpperCase.INSTANCE, x509CertClient.getIssuerDN().getName()),
                x509CertClient.getSerialNumber());
        // The pkcs IssuerAndSerialNumber is converted to the cms variant that RecipientIdentifier
        // accepts.
        RecipientIdentifier recipientIdentier = new RecipientIdentifier(
                org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(issuerAnd));
        KeyTransRecipientInfo keyTransRecipientIn = new KeyTransRecipientInfo(recipientIdentier,
                keyEncryptionAlgorithm, encryptedKey);
        tempRecipientInfo = new RecipientInfo(keyTransRecipientIn);
        // Exactly one recipient, the client, is placed in the RecipientInfos set.
        ASN1Set recipientInfos = new DERSet(tempRecipientInfo);
        // 对内容进行加密
        encryptedContentInfo = createEncryptedContentInfo(x509CertClient.getSigAlgName(), symKey, sourceData);
        return new EnvelopedData(recipientInfos, encryptedContentInfo);
    }

    /**
     * Encrypts the whole payload in ECB mode with PKCS5 padding under secretKey and labels the
     * result as id-data. Only SM3withSM2 selects SM4; every other name, including unsupported
     * ones, falls to AES-128-ECB, so the caller must supply a key of the matching algorithm. Both
     * ciphers use 16-byte blocks, so a 100-byte payload is padded to 112 bytes of ciphertext.
     */
    public static EncryptedContentInfo createEncryptedContentInfo(String sigAlgName, SecretKey secretKey, byte[] contentInfo) throws Exception {
        AlgorithmIdentifier encryptionAlgorithm;
        ASN1OctetString sm4encryptedContent = null;
        logger.info("待加密的数据长度====：{}", contentInfo.length);
        if ("SM3withSM2".equalsIgnoreCase(sigAlgName)) {
            encryptionAlgorithm = new AlgorithmIdentifier(SymmetryObjectIdentifiers.sm4);
            // 使用对称密钥加密明文数据
            sm4encryptedContent = new DEROctetString(GMSSLSM4ECBEncryptUtils.encryptByBCWithPKCS5Padding(secretKey.getEncoded(), contentInfo));
        } else {
            encryptionAlgorithm = new AlgorithmIdentifier(SymmetryObjectIdentifiers.aes128ECB);
            sm4encryptedContent = new DEROctetString(GMSSLBCCipherUtils.symmetricECBEncrypt("AES/ECB/PKCS5Padding", secretKey.getEncoded(), contentInfo));
        }
        logger.info("服务端使用对称密钥解密明文数据===：{}", Base64.toBase64String(sm4encryptedContent.getOctets()));
        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(PKCSObjectIdentifiers.data,
                encryptionAlgorithm, sm4encryptedContent);
        return encryptedContentInfo;
    }

    /**
     * Convenience overload with no CA chain. When signCert is non-null the six-argument version
     * then throws UtilException, so this form only succeeds with a null signCert.
     */
    public static SignedData createSourceRepSignedData(X509Certificate signCert, X509Certificate encryCert, SignedAndEnvelopedData signedAndEnvelopedData, X509CRLImpl x509crl, X509CRL x509DeltaCrl) throws Exception {
        return createSourceRepSignedData(signCert, encryCert, signedAndEnvelopedData, x509crl, x509DeltaCrl, null);
    }

    /**
     * Builds a SignedData that carries certificates and CRLs but no signature: signerInfos is an
     * empty set and the digest algorithm set names MD5 although nothing is digested. Certificates
     * are added in the order signCert, encryCert, then the CA chain.
     */
    public static SignedData createSourceRepSignedData(X509Certificate signCert, X509Certificate encryCert, SignedAndEnvelopedData signedAndEnvelopedData, X509CRLImpl x509crl, X509CRL x509DeltaCrl, List<X509Certificate> x509CertCAs) throws Exception {
        BERSet certificates = null;
        ASN1EncodableVector certPrapre = new ASN1EncodableVector();
        if (null != signCert) {
            certPrapre.add(new ASN1InputStream(signCert.getEncoded()).readObject());
        }
        if (null != encryCert) {
            certPrapre.add(new ASN1InputStream(encryCert.getEncoded()).readObject());
        }
        // 组装CA证书链处理
        if (null != x509CertCAs && x509CertCAs.size() > 0) {
            for (X509Certificate caCert : x509CertCAs) {
                certPrapre.add(new ASN1InputStream(caCert.getEncoded()).readObject());
            }
        } else if (signCert != null) {
            throw new UtilException("获取CA证书链异常");
        }
        // BERSet keeps the insertion order built above, whereas the DERSet used for the CRLs sorts
        // its members by their encoding.
        certificates = new BERSet(certPrapre);
        // 组装CRL证书链
        ASN1EncodableVector crlPrapre = new ASN1EncodableVector();
        // The base CRL and the delta CRL are each copied from their encoded form, and either may
        // be absent.
        if (null != x509crl) {
            crlPrapre.add(new ASN1InputStream(x509crl.getEncoded()).readObject());
        }
        if (null != x509DeltaCrl) {
            crlPrapre.add(new ASN1InputStream(x509DeltaCrl.getEncoded()).readObject());
        }
        // crls is always emitted as a set, possibly empty, because it is never null here.
        DERSet crls = new DERSet(crlPrapre);
        // Without a SignedAndEnvelopedData the encapsulated content is id-data with no content,
        // which gives a certificates-only message.
        ContentInfo contentInfoData = new ContentInfo(PKCSObjectIdentifiers.data, null);
        // 封装SignedAndEnvelopedData内容
        if (null != signedAndEnvelopedData) {
            contentInfoData = new ContentInfo(PKCSObjectIdentifiers.signedAndEnvelopedData, signedAndEnvelopedData);
        }
        AlgorithmIdentifier digestObjectIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5);
        DERSet digestSet = new DERSet(digestObjectIdentifier);
        SignedData signedData = new SignedData(new ASN1Integer(0L), digestSet, contentInfoData, certificates, crls,
                new DERSet());
        return signedData;
    }

    /**
     * 封装只含证书（及CRL）的 SignedData：用于一次返回多张证书
     *
     * @param certs 证书列表
     * @param x509crl CRL，可为空
     * @return SignedData
     * @throws Exception 证书编码异常
     */
    public static SignedData createSourceRepSignedData(List<X509Certificate> certs, X509CRL x509crl) throws Exception {
        // Passes the list as the CA chain with signCert null, so the chain check cannot throw, and
        // an empty or null list produces an empty certificate set. The CRL goes into the delta-CRL
        // slot, which is encoded exactly like the base slot.
        return createSourceRepSignedData(null, null, null, null, x509crl, certs);
    }

    /**
     * Builds a SignerInfo whose signature comes from the external signing service selected by
     * keyIndex and keyPwd. The digest and signature identifiers are fixed to SM3 and SM2 whatever
     * signAlgName holds. The service receives the Base64 of the DER-encoded attribute set, and the
     * bytes of its reply string are stored unchanged as the encryptedDigest. When attrs is null no
     * call is made and the digest stays null.
     */
    public static SignerInfo createSignerInfosByHsm(X500Name issuerDN, BigInteger serialNumber, String signAlgName, int keyIndex, String keyPwd, ASN1Set attrs) throws Exception {
        IssuerAndSerialNumber issAND = new IssuerAndSerialNumber(
                DnUtil.getRFC4519X500Name(issuerDN),
                serialNumber);
        AlgorithmIdentifier digAlgid = new AlgorithmIdentifier(DigestObjectIdentifiers.sm3);
        AlgorithmIdentifier sm2DigEncAlgid = new AlgorithmIdentifier(SM2ObjectIdentifiers.sm2256_sign);
        ASN1OctetString encDigest = null;;
        if (attrs == null) {
        } else {
            String signData = GMSSLSM2SignUtils.signByYunhsm(keyIndex, keyPwd, Base64.toBase64String(attrs.getEncoded()));
            encDigest = new DEROctetString(signData.getBytes());
        }
        ASN1OctetString encryptedDigest = ASN1OctetString.getInstance(encDigest);
        IssuerAndSerialNumber signerIssuerAndSerialNumber = new IssuerAndSerialNumber(X509Name.getInstance(issAND.getName()), issAND.getCertificateSerialNumber());
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1L), signerIssuerAndSerialNumber, digAlgid, attrs, sm2DigEncAlgid, encryptedDigest, null);
        return signerInfo;
    }

    /**
     * 创建 SignerInfo
     *
     * @param localCertIssuerDN 证书的IssuerDN
     * @param localCertSerial   证书序列号
     * @param signAlgName       签名算法名称
     * @param privateKey        签名私钥
     * @param attrs             待签名的数据
     * @return
     * @throws Exception
     */
    public static SignerInfo createSignerInfos(X500Name localCertIssuerDN, BigInteger localCertSerial, String signAlgName, PrivateKey privateKey, ASN1Set attrs) throws Exception {
        // Signs the DER encoding of the authenticated-attribute set with privateKey through the
        // provider named "BC", which must be registered for Signature.getInstance to succeed.
        // signAlgName chooses both the JCA algorithm and the identifiers written into the
        // SignerInfo. SHA1withRSA, SHA-1withRSA and SHA256withRSA give their digest plus
        // rsaEncryption, SM3withSM2 gives SM3 plus the SM2 signing identifier, and SHA256withECDSA
        // gives SHA-256 plus the NIST identifier; any other name throws.
        IssuerAndSerialNumber issAND = new IssuerAndSerialNumber(
                DnUtil.getRFC4519X500Name(localCertIssuerDN),
                localCertSerial);
        AlgorithmIdentifier digAlgid = null;
        AlgorithmIdentifier digEncAlgid = null;
        ASN1OctetString encDigest = null;
        Signature signature = null;
        // With attrs null nothing is signed, and the digest, algorithm identifiers and signature
        // all stay null in the SignerInfo built below.
        if (attrs == null) {
        } else {
            if ("SHA-1withRSA".equalsIgnoreCase(signAlgName) || "SHA1withRSA".equalsIgnoreCase(signAlgName)) {
                digAlgid = new AlgorithmIdentifier(DigestObjectIdentifiers.sha1);
                digEncAlgid = new AlgorithmIdentifier(RsaObjectIdentifiers.rsaEncryption);
            } else if ("SHA256withRSA".equalsIgnoreCase(signAlgName)) {
                digAlgid = new AlgorithmIdentifier(DigestObjectIdentifiers.sha256);
                digEncAlgid = new AlgorithmIdentifier(RsaObjectIdentifiers.rsaEncryption);
            } else if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {
                digAlgid = new AlgorithmIdentifier(DigestObjectIdentifiers.sm3);
                digEncAlgid = new AlgorithmIdentifier(SM2ObjectIdentifiers.sm2256_sign);
            } else if ("SHA256withECDSA".equalsIgnoreCase(signAlgName)) {
                digAlgid = new AlgorithmIdentifier(DigestObjectIdentifiers.sha256);
                digEncAlgid = new AlgorithmIdentifier(NISTObjectIdentifiers.nist256);
            } else {
                logger.info("不支持的签名算法");
                throw new Exception("不支持的签名算法");
            }
            // The name is passed to JCA unchanged, so every spelling accepted above must also be
            // resolvable by the BC provider, or getInstance throws.
            signature = Signature.getInstance(signAlgName, "BC");
            signature.initSign(privateKey);
            signature.update(attrs.getEncoded());
            encDigest = new DEROctetString(signature.sign());
        }
        ASN1OctetString encryptedDigest = ASN1OctetString.getInstance(encDigest);
        IssuerAndSerialNumber signerIssuerAndSerialNumber = new IssuerAndSerialNumber(X509Name.getInstance(issAND.getName()), issAND.getCertificateSerialNumber());
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1L), signerIssuerAndSerialNumber, digAlgid, attrs, digEncAlgid, encryptedDigest, null);
        return signerInfo;
    }

    /**
     * 创建 SignedData
     *
     * @param envelopedData
     * @param x509CertServer
     * @param transactionId
     * @param messageType
     * @param pkiStatus
     * @param recipientNonce
     * @param x509CertClient
     * @param failInfo
     * @return
     * @throws Exception
     */
    public static SignedData createRepSignedData(byte[] envelopedData, X509Certificate x509CertServer, byte[] transactionId, String messageType,
                                                 String pkiStatus, byte[] recipientNonce, X509Certificate x509CertClient, Integer failInfo) throws Exception {
        // Assembles the signed CertRep. The response is signed with the RA key tied to
        // x509CertServer, and that certificate is the only one embedded. pkiStatus selects the
        // content: "0" (SCEP SUCCESS) with a payload envelops it for x509CertClient, "2" (FAILURE)
        // carries empty id-data plus a failInfo attribute, and "3" (PENDING) carries empty
        // id-data. Any other combination, including "0" with null envelopedData, leaves the
        // content info null.
        ASN1EncodableVector certPrapre = new ASN1EncodableVector();
        certPrapre.add(new ASN1InputStream(x509CertServer.getEncoded()).readObject());
        DERSet certificates = new DERSet(certPrapre);
        // The signer is identified by the issuer of x509CertServer plus its serial number,
        // normalised to RFC 4519 style, so it points at the certificate placed in the certificates
        // set.
        X500Name _localSubject = DnUtil.getRFC4519X500Name(X500Name.getInstance(x509CertServer.getIssuerX500Principal().getEncoded()));
        ASN1EncodableVector authAttrs = new ASN1EncodableVector();
        EnvelopedData tempEnvelopedData = null;
        ContentInfo encContentInfoData = null;
        // get enveloped data
        if (envelopedData != null && "0".equalsIgnoreCase(pkiStatus)) {
            tempEnvelopedData = CertRepUtils.createEnvelopedData(envelopedData, x509CertClient);
            encContentInfoData = createContentInfo(PKCSObjectIdentifiers.envelopedData, tempEnvelopedData);
        } else if ("2".equalsIgnoreCase(pkiStatus)) {
            encContentInfoData = createContentInfo(PKCSObjectIdentifiers.data, null);
            // failInfo is written as the decimal text of the integer, so 2 becomes the printable
            // string "2"; because the argument is an Integer, a null value is written as "null".
            DERPrintableString failStr = new DERPrintableString(String.valueOf(failInfo));
            DERSet failSet = new DERSet(failStr);
            Attribute failInfoAttr = new Attribute(SCEPObjectIdentifiers.id_failInfo, failSet);
            authAttrs.add(failInfoAttr);
        } else if ("3".equalsIgnoreCase(pkiStatus)) {
            encContentInfoData = createContentInfo(PKCSObjectIdentifiers.data, null);
        }
        // 1、transactionId
        if (null != transactionId) {
            DERSet transactionIdSet = new DERSet(new DEROctetString(transactionId));
            Attribute transactionIdAttr = new Attribute(SCEPObjectIdentifiers.id_transId, transactionIdSet);
            authAttrs.add(transactionIdAttr);
        }
        if (null != messageType) {
            // 2、messageType
            DERPrintableString messageTypeStr = new DERPrintableString(messageType);
            DERSet messageTypeSet = new DERSet(messageTypeStr);
            Attribute messageTypeAttr = new Attribute(SCEPObjectIdentifiers.id_messageType, messageTypeSet);
            authAttrs.add(messageTypeAttr);
        }
        if (null != pkiStatus) {
            // 3、pkiStatus
            DERPrintableString pkiStatusStr = new DERPrintableString(pkiStatus);
            DERSet pkiStatusSet = new DERSet(pkiStatusStr);
            Attribute pkiStatusAttr = new Attribute(SCEPObjectIdentifiers.id_pkiStatus, pkiStatusSet);
            authAttrs.add(pkiStatusAttr);
        }

        // 4、senderNonce
        byte[] senderNonce = new byte[16];
        try {
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(senderNonce);
        } catch (Exception e) {
            logger.error(" ============== 获取随机数异常", e);
        }
        DEROctetString senderNonceStr = new DEROctetString(senderNonce);
        DERSet senderNonceSet = new DERSet(senderNonceStr);
        // 构造 senderNonce 属性向量
        Attribute senderNonceAttr = new Attribute(SCEPObjectIdentifiers.id_senderNonce, senderNonceSet);
        // Because DERSet sorts its members by their encoding, the attribute order in the signed
        // set does not follow the numbering used in these steps.
        authAttrs.add(senderNonceAttr);

        // 5、recipientNonce
        if (null != recipientNonce) {
            DEROctetString recipientNonceStr = new DEROctetString(recipientNonce);
            DERSet revipientNonceSet = new DERSet(recipientNonceStr);
            Attribute recipientNonceAttr = new Attribute(SCEPObjectIdentifiers.id_recipientNonce, revipientNonceSet);
            authAttrs.add(recipientNonceAttr);
        }

        SignerInfo signerInfos = null;
        // The external signing service is used only when the HSM flag equals 1 and the configured
        // key algorithm is SM2. Every other setting, including an HSM with a non-SM2 key, signs
        // in-process with the RA private key, decoded according to the server certificate's
        // signature algorithm.
        if ((1 == CommonVariable.getIsHsm()) && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            // 使用云服务完成签名
            signerInfos = CertRepUtils.createSignerInfosByHsm(_localSubject,
                    x509CertServer.getSerialNumber(), x509CertServer.getSigAlgName(),
                    CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), new DERSet(authAttrs));
            logger.info("signerInfo>>>>2222>>>>>:{}", Base64.toBase64String(signerInfos.getEncoded()));
        } else {
            // 使用私钥完成签名
            PrivateKey localSignerCertPrivKey = CertUtils.getPrivateBybytes(x509CertServer.getSigAlgName(), CommonVariable.getRaSignPriKey());
            signerInfos = CertRepUtils.createSignerInfos(_localSubject,
                    x509CertServer.getSerialNumber(), x509CertServer.getSigAlgName(),
                    localSignerCertPrivKey, new DERSet(authAttrs));
        }
        logger.info("signerInfo>>>>>>>>>:{}", Base64.toBase64String(signerInfos.getEncoded()));
        // The digestAlgorithms set copies the signer's digest identifier, so it is SM3 in the HSM
        // branch and follows the certificate's algorithm otherwise; no CRLs are included in this
        // SignedData.
        DERSet algSet = new DERSet(signerInfos.getDigestAlgorithm());
        // 创建SignedData
        SignedData signedData = new SignedData(new ASN1Integer(0L), algSet, encContentInfoData, certificates, null,
                new DERSet(signerInfos));
        return signedData;
    }

    /**
     * content may be null, which gives a ContentInfo with no content, as used for the failure and
     * pending responses.
     */
    public static ContentInfo createContentInfo(ASN1ObjectIdentifier contentType, ASN1Encodable content) {
        return new ContentInfo(contentType, content);
    }

    /**
     * 根据错误码翻译成SCEP标准的错误码
     *
     * @param errorCode
     * @return
     */
    public static int getFailInfoByErrorCode(int errorCode) {
        // 默认值
        int failInfo = 5;
        // Codes not listed keep the default 5. 21303 and 31001 give 2, 21304 gives 4, 31004 gives
        // 0, and the eight codes 31002 and 31012 through 31018 give 1. For example, 31015 falls
        // through the shared case list to 1, and 40000 returns 5.
        switch (errorCode) {
            case 21303:
                failInfo = 2;
                break;
            case 21304:
                failInfo = 4;
                break;
            case 31001:
                failInfo = 2;
                break;
            case 31002:
            case 31012:
            case 31013:
            case 31014:
            case 31015:
            case 31016:
            case 31017:
            case 31018:
                failInfo = 1;
                break;
            case 31004:
                failInfo = 0;
                break;
        }
        return failInfo;
    }

    /**
     * 获取RA服务器最新的签名证书
     *
     * @param raCertDao RA证书数据库存取类
     * @return RA服务器签名证书
     */
    public static X509Certificate getRaServerCert(RaCertDao raCertDao) {
        // Parses the certificate string of the newest RA certificate record returned by the DAO;
        // the result depends on that record existing and on the parsing done by
        // CertUtils.getCertFromStr.
        return CertUtils.getCertFromStr(raCertDao.getNewRaCertInfo().getCertInfo());
    }

    /**
     * 获取RA服务器签名证书对应的私钥
     *
     * @return 私钥编码
     */
    public static byte[] getRaServerCertPrivateKey() {
        // Returns the encoded RA signing key held in CommonVariable, the same bytes
        // createRepSignedData decodes for in-process signing.
        return CommonVariable.getRaSignPriKey();
    }

}

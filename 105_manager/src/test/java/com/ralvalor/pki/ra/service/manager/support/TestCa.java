/*
 * Implements the certificate life-cycle and CA business interfaces in memory with RSA keys,
 * signing every certificate with caKeys. User issuance records each signing certificate under its
 * lower-case hex serial in issued, so later update and recovery calls can find the earlier signing
 * key and encryption key pair. For templates in doubleCertTemplates it also issues an encryption
 * certificate and returns the encryption private key enveloped to the signing public key.
 * Revocation and freezing only record into revoked, which getCertStatus consults, and
 * issueCertResp records the transaction id in confirmed. Several query methods return a
 * CA_NOT_PROVIDE_INTERFACE failure.
 */
package com.ralvalor.pki.ra.service.manager.support;

import com.ralvalor.ca.asn1.SM2EnvelopedData;
import com.ralvalor.ca.bean.SignedAndEnvelopedData;
import com.ralvalor.ca.vo.ManagerCertInfo;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.manager.sdk.business.SynTempInfo;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.manager.sdk.cmp.bean.CertLifeInfo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.web.multipart.MultipartFile;

/**
 * 测试用的CA：在内存中以RSA密钥签发证书，代替经 CMP/HTTP 访问CA的 091 实现（CA往返不在这些测试之内）。
 * 双证模板（{@link #doubleCertTemplates}）另签加密证书，加密私钥以签名公钥封成数字信封返回。
 */
public class TestCa implements CertLifeCycleManager, CaBusinessManager {

    public static final String CA_DN = "CN=Test CA,O=Test,C=CN";
    public static final String RA_DN = "CN=Test RA,O=Test,C=CN";

    /**
     * Field initializers run top to bottom, so caKeys must come before caCert and raCert, because
     * issue() signs with caKeys.
     */
    public final KeyPair caKeys = rsa();
    /**
     * Subject and issuer are both CA_DN and the certificate is signed with caKeys' own private
     * key, which makes it self-signed for 3650 days.
     */
    public final X509Certificate caCert = issue(CA_DN, caKeys.getPublic(), 3650);
    public final KeyPair raKeys = rsa();
    /**
     * RaTestBase stores this certificate in ra_cert and uses raKeys' private key as the RA signing
     * key.
     */
    public final X509Certificate raCert = issue(RA_DN, raKeys.getPublic(), 3650);

    /** 双证模板编号 */
    public final Set<String> doubleCertTemplates = new HashSet<>();
    /** 同步模板时CA返回的模板 */
    public final List<SynTempInfo> templates = new ArrayList<>();
    /** 撤销（含冻结6、解冻8）的序列号与原因 */
    public final Map<String, Integer> revoked = new ConcurrentHashMap<>();
    /**
     * Transaction ids recorded by issueCertResp, held in a concurrent set.
     */
    public final Set<String> confirmed = ConcurrentHashMap.newKeySet();
    /** 签名证书序列号对应的用户证书（更新不换密钥、恢复时取用） */
    private final Map<String, Issued> issued = new ConcurrentHashMap<>();

    /**
     * One entry per issued signing certificate; encKeys and encCert stay null unless the template
     * is a two-certificate template.
     */
    private static class Issued {
        PublicKey signKey;
        KeyPair encKeys;
        X509Certificate encCert;
    }

    /**
     * Wraps checked exceptions in IllegalStateException so the method can be called from field
     * initializers.
     */
    public static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs a certificate for dn and publicKey with caKeys using SHA256withRSA; issuer is always
     * CA_DN.
     */
    private X509Certificate issue(String dn, PublicKey publicKey, int days) {
        try {
            X500Name issuer = new X500Name(CA_DN);
            // The serial is a random 63-bit value plus one, so it lies between 1 and 2^63.
            // notBefore is set 60000 ms back, so the certificate is already valid at the moment of
            // issue. days times 86400000L is long arithmetic: 3650 days gives 315,360,000,000 ms,
            // far beyond the int range.
            return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(issuer,
                    new BigInteger(63, new SecureRandom()).add(BigInteger.ONE), new Date(System.currentTimeMillis() - 60000L),
                    new Date(System.currentTimeMillis() + days * 86400000L), new X500Name(dn), publicKey)
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 以测试CA签发证书 */
    public X509Certificate issueCert(String dn, PublicKey publicKey, int days) {
        return issue(dn, publicKey, days);
    }

    /**
     * DER bytes of the certificate in Base64, the form written to cert_info and returned in the
     * certificate fields.
     */
    public static String b64(X509Certificate cert) {
        try {
            return Base64.toBase64String(cert.getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes an X.509 SubjectPublicKeyInfo encoding; this KeyFactory accepts only RSA keys.
     */
    private static PublicKey publicKey(byte[] encoded) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    /**
     * 用收方RSA公钥封数字信封（AES-128-CBC），返回版本、收方信息与加密内容
     */
    private static Object[] envelope(byte[] content, PublicKey recipient, X509Certificate caCert) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        // A 16-byte random IV, one AES block; it travels as the parameter of the aes128-CBC
        // algorithm identifier so that the recipient can decrypt.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // The random AES key, not the content, is encrypted with the recipient's RSA public key
        // under PKCS#1 v1.5 padding.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, recipient);
        KeyTransRecipientInfo info = new KeyTransRecipientInfo(new RecipientIdentifier(new IssuerAndSerialNumber(
                X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()), caCert.getSerialNumber())),
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(rsa.doFinal(key.getEncoded())));
        EncryptedContentInfo contentInfo = new EncryptedContentInfo(PKCSObjectIdentifiers.data,
                new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes128_CBC, new DEROctetString(iv)),
                new DEROctetString(aes.doFinal(content)));
        // Version 1, a one-element recipient set and the encrypted content, in the order callers
        // cast them back from parts[0], parts[1] and parts[2].
        return new Object[]{new ASN1Integer(1), new DERSet(new RecipientInfo(info)), contentInfo};
    }

    /**
     * Envelopes the PKCS#8 bytes of the user's encryption private key to signKey and wraps the
     * result in SignedAndEnvelopedData, with empty sets and nulls for its other fields, in Base64.
     */
    private String encPriKeyEnvelope(Issued user, PublicKey signKey) throws Exception {
        Object[] parts = envelope(user.encKeys.getPrivate().getEncoded(), signKey, caCert);
        return Base64.toBase64String(new SignedAndEnvelopedData((ASN1Integer) parts[0], (DERSet) parts[1], new DERSet(),
                (EncryptedContentInfo) parts[2], null, null, new DERSet()).getEncoded());
    }

    /**
     * Issues a 365-day signing certificate regardless of the requested validity and records it
     * under its hex serial. For two-certificate templates it adds an encryption certificate and
     * the enveloped encryption key. previous lets an update carry over the earlier encryption key
     * pair.
     */
    private Result userCert(String tempNo, String dn, PublicKey signKey, Issued previous) throws Exception {
        X509Certificate signCert = issue(dn, signKey, 365);
        UserCertInfo info = new UserCertInfo();
        info.setSignCert(b64(signCert));
        Issued user = new Issued();
        user.signKey = signKey;
        if (doubleCertTemplates.contains(tempNo)) {
            // Reuses the earlier encryption key pair when an update supplies one. A first issue,
            // or an earlier certificate from a single-certificate template, gets a new pair.
            user.encKeys = null == previous || null == previous.encKeys ? rsa() : previous.encKeys;
            // The encryption certificate is re-issued with a new serial even when the key pair is
            // reused.
            user.encCert = issue(dn, user.encKeys.getPublic(), 365);
            info.setEncCert(b64(user.encCert));
            info.setEncPriKey(encPriKeyEnvelope(user, signKey));
        }
        // toString(16) gives lower-case hex, and callers lower-case incoming serials before
        // lookup, so "0A" and "0a" find the same entry.
        issued.put(signCert.getSerialNumber().toString(16), user);
        return Result.success(info);
    }

    @Override
    public Result issueUserCert(String applyNo, String cardNo, byte[] publicKey, String raDN, String caDN, String transId,
                                String tempNo, String tempParas, String signAlg, int certValidity, String userCertDN,
                                Integer keyFormat, String businessId) {
        try {
            // Only tempNo, the DN and the public key affect the result; validity is fixed at 365
            // days inside userCert.
            return userCert(tempNo, userCertDN, publicKey(publicKey), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Result issueBusinessCert(String applyNo, String cardNo, byte[] publicKey, String raDN, String caDN,
                                    String transId, String tempNo, String tempParas, String signAlg, int certValidity,
                                    String userCertDN, Integer keyFormat, String businessId) {
        // Business certificates take the user certificate path with the same arguments.
        return issueUserCert(applyNo, cardNo, publicKey, raDN, caDN, transId, tempNo, tempParas, signAlg, certValidity,
                userCertDN, keyFormat, businessId);
    }

    @Override
    public Result updateUserCert(String applyNo, String cardNo, byte[] publicKey, String raDN, String caDN, String transId,
                                 String tempNo, String tempParas, String signAlg, int certValidity, String userCertDN,
                                 String signSn, boolean isUpdateKey, Integer keyFormat, String businessId) {
        try {
            // A null signSn throws NullPointerException here, and the catch below turns it into
            // IllegalStateException.
            Issued previous = issued.get(signSn.toLowerCase());
            if (null == previous) {
                // A serial not issued by this instance fails with GET_USER_CERT_INFO_IS_EMPTY
                // instead of throwing.
                return Result.failure(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
            }
            // With isUpdateKey false the earlier signing key is kept and publicKey is ignored;
            // with true the new key is decoded.
            return userCert(tempNo, userCertDN, isUpdateKey ? publicKey(publicKey) : previous.signKey, previous);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Result revokeUserCert(String applyNo, String raDN, String caDN, String signSn, String userCertDn,
                                 int revokeType, String revokeReason) {
        // The serial is lower-cased so getCertStatus finds it whatever case the caller used.
        revoked.put(signSn.toLowerCase(), revokeType);
        return Result.success();
    }

    @Override
    public Result freezeUserCert(CertLifeInfo certLifeInfo, int applyType, String reason) {
        // applyType 5 stores 6; any other applyType stores 8.
        revoked.put(certLifeInfo.getSignSn().toLowerCase(), 5 == applyType ? 6 : 8);
        return Result.success();
    }

    @Override
    public Result recoveryUserCert(String applyNo, String raDN, String caDN, byte[] publicKey, String signSn,
                                   String transId, String signAlg, String userCertDn, Integer keyFormat) {
        try {
            Issued user = issued.get(signSn.toLowerCase());
            // Recovery needs the stored encryption key pair, so unknown serials and serials from
            // single-certificate templates fail.
            if (null == user || null == user.encKeys) {
                return Result.failure(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
            }
            // 密钥恢复的应答：新公钥的签名证书、原加密证书及以新签名公钥封装的加密私钥
            PublicKey signKey = publicKey(publicKey);
            UserCertInfo info = new UserCertInfo();
            // The new signing certificate is not recorded in issued, so later updates or
            // recoveries still go through the original serial.
            info.setSignCert(b64(issue(userCertDn, signKey, 365)));
            info.setEncCert(b64(user.encCert));
            info.setEncPriKey(encPriKeyEnvelope(user, signKey));
            return Result.success(info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Result issueManageCert(boolean isUKey, String cardNo, byte[] signPubKey, String encPubKey, String raDN,
                                  String caDN, String transId, String tempNo, String signAlg, int certValidity,
                                  String certDN) {
        try {
            ManagerCertInfo info = new ManagerCertInfo();
            // Manager certificates use the requested certValidity days, unlike user certificates.
            info.setSignCert(b64(issue(certDN, publicKey(signPubKey), certValidity)));
            // A null encPubKey yields a signing certificate only. Otherwise the decoded encryption
            // key gets its own certificate, whose DER bytes are enveloped to that same key and
            // returned as SM2EnvelopedData in encEncCert.
            if (null != encPubKey) {
                PublicKey encKey = publicKey(Base64.decode(encPubKey));
                Object[] parts = envelope(issue(certDN, encKey, certValidity).getEncoded(), encKey, caCert);
                info.setEncEncCert(Base64.toBase64String(new SM2EnvelopedData((ASN1Integer) parts[0], (DERSet) parts[1],
                        (EncryptedContentInfo) parts[2]).getEncoded()));
            }
            return Result.success(info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Result updateManageCert(boolean isUKey, String cardNo, byte[] signPubKey, String encPubKey, String raDN,
                                   String caDN, String transId, String tempNo, String signAlg, int certValidity,
                                   String certDN, String signSn, boolean isUpdateKey) {
        // An update is handled as a fresh issue with the same arguments.
        return issueManageCert(isUKey, cardNo, signPubKey, encPubKey, raDN, caDN, transId, tempNo, signAlg, certValidity, certDN);
    }

    @Override
    public Result revokeManageCert(String raDN, String caDN, String signSn, String userCertDn, int revokeType,
                                   String revokeReason) {
        // Recorded like a user revocation, under the lower-cased serial.
        revoked.put(signSn.toLowerCase(), revokeType);
        return Result.success();
    }

    @Override
    public Result issueCertResp(String raDN, String caDN, int applyUserType, String transId) {
        confirmed.add(transId);
        return Result.success();
    }

    @Override
    public Result sendErrorCMPMessage(String raDN, String caDN, int applyUserType, String transId, int errorCode,
                                      String errorMsg) {
        return Result.success();
    }

    @Override
    public Result getUserCACertFileTime(Long caId) {
        // The CA certificate's expiry as epoch milliseconds.
        return Result.success(caCert.getNotAfter().getTime());
    }

    @Override
    public Result getUserCA() {
        return Result.success(new ArrayList<>());
    }

    @Override
    public Result testCaServerConnect(MultipartFile caCertFile, String ip, int port) {
        return Result.success();
    }

    @Override
    public Result getRaBaseDN() {
        return Result.success("O=Test,C=CN");
    }

    @Override
    public Result getCertStatus(String caCertSn) {
        // Any serial in revoked, including frozen or unfrozen ones, reports 3; every other serial
        // reports 1.
        return Result.success(revoked.containsKey(caCertSn.toLowerCase()) ? 3 : 1);
    }

    @Override
    public Result downloadCertDataInfo(String caCertSn, boolean download) {
        return Result.failure(ErrorEnum.CA_NOT_PROVIDE_INTERFACE);
    }

    @Override
    public Result getCertDetailInfoBySingSn(String signSn) {
        return Result.failure(ErrorEnum.CA_NOT_PROVIDE_INTERFACE);
    }

    @Override
    public Result synCertTemplateList() {
        // Returns a copy, so callers cannot change templates through the result.
        return Result.success(new ArrayList<>(templates));
    }

    @Override
    public Result getCertTemplateDetailInfoByTempNo(String tempNo) {
        return Result.failure(ErrorEnum.CA_NOT_PROVIDE_INTERFACE);
    }

    @Override
    public Result getRaOperatorCertTemp() {
        return Result.failure(ErrorEnum.CA_NOT_PROVIDE_INTERFACE);
    }

    @Override
    public Result raAdminLoginAuthen(String password) {
        return Result.success();
    }

    @Override
    public Result getCaTemplateNameConstraints(Long caId) {
        return Result.failure(ErrorEnum.CA_NOT_PROVIDE_INTERFACE);
    }

    @Override
    public Result getCaCoreExtendByCaId(Long caId) {
        return Result.failure(ErrorEnum.CA_NOT_PROVIDE_INTERFACE);
    }
}

/*
 * Produces a signature over the DER encoding of a TBSIssue, either in software with a key pair or
 * on a signing device addressed by key index and password. The constructor fixes isSignByBC, and
 * both getSignature overloads dispatch on it. The String overloads sign with a named algorithm and
 * embed no certificate. The certificate overloads use the algorithm that signed the certificate
 * and embed that certificate in the result. Every path first maps the name to an
 * AlgorithmIdentifier, which rejects unsupported names before any signing happens.
 */
package com.ralvalor.pki.issue;

import com.ralvalor.pki.asn1.issue.TBSIssue;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.ldap.X509Utils;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicPkixIssueBuilder {

    private Logger logger = LoggerFactory.getLogger(BasicPkixIssue.class);

    //使用BC签名, 单位私钥
    protected KeyPair keyPair;

    //证书链
    protected List<X509Certificate> caCerts;

    //使用SDF签名,存储次序
    protected int privateKeyIndex;

    //使用SDF签名, 加密机密码
    protected String privateKeyPassword;

    //签名服务器类型
    protected SdfCryptoType sdfCryptoType;

    //BC签名标识
    protected boolean isSignByBC;

    /**
     * Software signing uses only keyPair. Index, password and device type keep their defaults, and
     * the device methods are not reached because isSignByBC is true.
     */
    public BasicPkixIssueBuilder(KeyPair keyPair, List<X509Certificate> caCerts) {
        this.keyPair = keyPair;
        this.caCerts = caCerts;
        this.isSignByBC = true;
    }

    /**
     * keyPair stays null here, and isSignByBC false sends every signing call to the SDF methods.
     */
    public BasicPkixIssueBuilder(int privateKeyIndex, String privateKeyPassword,
                                 List<X509Certificate> caCerts, SdfCryptoType sdfCryptoType) {
        this.privateKeyIndex = privateKeyIndex;
        this.privateKeyPassword = privateKeyPassword;
        this.caCerts = caCerts;
        this.sdfCryptoType = sdfCryptoType;
        this.isSignByBC = false;
    }

    public BasicPkixIssueBuilder(int privateKeyIndex, String privateKeyPassword,
                                 List<X509Certificate> caCerts, SdfCryptoType sdfCryptoType, KeyPair keyPair) {
        this.privateKeyIndex = privateKeyIndex;
        this.privateKeyPassword = privateKeyPassword;
        this.caCerts = caCerts;
        this.sdfCryptoType = sdfCryptoType;
        // Device signing is chosen only when a password is given and no key pair is. A set
        // password with a null pair gives SDF. A set password with a set pair, or a null password
        // with a null pair, both give BC.
        if (privateKeyPassword != null && keyPair == null) {
            this.isSignByBC = false;
        } else {
            this.isSignByBC = true;
        }
        this.keyPair = keyPair;
    }

    /**
     * 签名, 支持单位/个人结构体签名
     */
    protected org.bouncycastle.asn1.ocsp.Signature getSignature(TBSIssue tbsIssue, String signAlgorithm) throws Exception {
        // Routes on the flag fixed by the constructor. Both routes return a Signature that carries
        // no certificate.
        if (isSignByBC) {
            return getSignatureByBC(tbsIssue, signAlgorithm);
        } else {
            return getSignatureBySdf(tbsIssue, signAlgorithm);
        }
    }

    /**
     * 签名, 支持单位/个人结构体签名
     */
    protected org.bouncycastle.asn1.ocsp.Signature getSignature(TBSIssue tbsIssue, X509Certificate certificate)
            throws Exception {
        // Both routes embed the given certificate in the returned Signature.
        if (isSignByBC) {
            return getSignatureByBC(tbsIssue, certificate);
        } else {
            return getSignatureBySdf(tbsIssue, certificate);
        }
    }

    /**
     * BC 签名
     */
    protected org.bouncycastle.asn1.ocsp.Signature getSignatureByBC(TBSIssue tbsIssue, String signAlgorithm)
            throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(" getSignatureByBC");
        }
        // The mapping runs first, so an unsupported name throws here before the key is used. It
        // also means the final else below only ever receives the SHA1_WITH_RSA or SHA256_WITH_RSA
        // name.
        AlgorithmIdentifier signatureAlgorithm = getSignatureWithString(signAlgorithm);
        // These DER bytes are what BasicPkixIssue's verifySignatureBy* methods re-encode and
        // check.
        byte[] data = tbsIssue.getEncoded("DER");

        byte[] signByBC = null;
        if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            signByBC = GMSSLSM2SignUtils.signByBC(keyPair.getPrivate(), data);
        } else if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
            signByBC = GMSSLBCSignUtils.generateSignature(signAlgorithm, keyPair.getPrivate(), data);
        } else {
            signByBC = GMSSLRSASignUtils.signByBC(signAlgorithm, keyPair.getPrivate(), data);
        }


        return new org.bouncycastle.asn1.ocsp.Signature(signatureAlgorithm, new DERBitString(signByBC));
    }

    /**
     * BC 签名,（默认证书链里只有一张证书）
     */
    protected org.bouncycastle.asn1.ocsp.Signature getSignatureByBC(TBSIssue tbsIssue,
                                                                    X509Certificate certificate) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(" getSignatureByBC");
        }
        // getSigAlgName gives the JCA name of the algorithm that signed this certificate, such as
        // "SHA256withRSA". It must match one of the four supported names case-insensitively.
        String signAlgorithm = certificate.getSigAlgName();
        AlgorithmIdentifier signatureAlgorithm = getSignatureWithString(signAlgorithm);
        byte[] data = tbsIssue.getEncoded("DER");

        byte[] signByBC = null;
        if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            signByBC = GMSSLSM2SignUtils.signByBC(keyPair.getPrivate(), data);
        } else if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
            signByBC = GMSSLBCSignUtils.generateSignature(signAlgorithm, keyPair.getPrivate(), data);
        } else {
            signByBC = GMSSLRSASignUtils.signByBC(signAlgorithm, keyPair.getPrivate(), data);
        }


        // The third field holds a sequence built from this one certificate. BasicPkixIssue reads
        // it back with X509Utils.getCertFromSignature.
        return new org.bouncycastle.asn1.ocsp.Signature(signatureAlgorithm, new DERBitString(signByBC), X509Utils.toSequence(X509Utils.convertCertificate(certificate)));
    }

    /**
     * SDF 签名
     */
    protected org.bouncycastle.asn1.ocsp.Signature getSignatureBySdf(TBSIssue tbsIssue, String signAlgorithm)
            throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(" getSignatureBySdf {}", sdfCryptoType.name());
        }

        // As in the BC path, unsupported names are rejected before the device is called. The
        // device key is selected by privateKeyIndex and sent together with privateKeyPassword.
        AlgorithmIdentifier signatureAlgorithm = getSignatureWithString(signAlgorithm);
        byte[] data = tbsIssue.getEncoded("DER");

        //使用加密机对结构体签名
        logger.info("get SignAlg is {}", signAlgorithm);
        byte[] signBySdf = null;
        if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            logger.info("choice sm2");
            // Only the SM2 branch receives sdfCryptoType. The ECDSA and RSA branches take just the
            // index and password.
            signBySdf = GMSSLSM2SignUtils.signBySdf(sdfCryptoType, privateKeyIndex, privateKeyPassword, data);
        } else if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
            logger.info("choice nist");
            signBySdf = GMSSLECSignUtils.signByYunHsm(privateKeyIndex, privateKeyPassword, data, signAlgorithm);
        } else {
            logger.info("choice rsa");
            signBySdf = GMSSLRSASignUtils.signByYunHsm(signAlgorithm, privateKeyIndex, privateKeyPassword, data);
        }

        return new org.bouncycastle.asn1.ocsp.Signature(signatureAlgorithm, new DERBitString(signBySdf));
    }

    /**
     * SDF 签名,（默认证书链里只有一张证书）
     */
    protected org.bouncycastle.asn1.ocsp.Signature getSignatureBySdf(TBSIssue tbsIssue,
                                                                     X509Certificate certificate) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(" getSignatureBySdf {}", sdfCryptoType.name());
        }
        // The algorithm comes from the certificate, as in the BC certificate variant.
        String signAlgorithm = certificate.getSigAlgName();

        AlgorithmIdentifier signatureAlgorithm = getSignatureWithString(signAlgorithm);
        byte[] data = tbsIssue.getEncoded("DER");

        //使用加密机对结构体签名
        logger.info("get SignAlg is {}", signAlgorithm);
        byte[] signBySdf = null;
        if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            logger.info("choice sm2");
            signBySdf = GMSSLSM2SignUtils.signBySdf(sdfCryptoType, privateKeyIndex, privateKeyPassword, data);
        } else if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
            logger.info("choice nist");
            signBySdf = GMSSLECSignUtils.signByYunHsm(privateKeyIndex, privateKeyPassword, data, signAlgorithm);
        } else {
            logger.info("choice rsa");
            signBySdf = GMSSLRSASignUtils.signByYunHsm(signAlgorithm, privateKeyIndex, privateKeyPassword, data);
        }

        // Embeds the certificate the same way as the BC certificate variant, so both routes build
        // the same structure.
        return new org.bouncycastle.asn1.ocsp.Signature(signatureAlgorithm, new DERBitString(signBySdf),X509Utils.toSequence(X509Utils.convertCertificate(certificate)));
    }

    /**
     * 获取签名算法
     *
     * @param signAlgorithm 签名算法
     */
    private AlgorithmIdentifier getSignatureWithString(String signAlgorithm) throws Exception {
        // Only four names map to an OID, compared case-insensitively. Anything else throws,
        // including ED25519, which BasicPkixIssue's BC path can verify.
        AlgorithmIdentifier signatureAlgorithm;
        if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())) {
            signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        } else if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())) {
            signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
        } else if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            signatureAlgorithm = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
        } else if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
            signatureAlgorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        } else {
            throw new Exception(String.format("can sign with %s type", signAlgorithm));
        }
        return signatureAlgorithm;
    }

}

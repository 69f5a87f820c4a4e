/*
 * Builds SM2 or RSA test PKI material and wraps it in Java key stores. The core is a CA
 * certificate and key plus a sign pair and an enc pair. The constructor turns these into a key
 * store holding both private entries and a trust store built from the CA certificate. The static
 * factories share a one-year validity window and a clock-seeded serial counter, and issue the CA
 * certificate before the sign and enc certificates, which need it for their authority key
 * identifier. The constructor runs last. save() then writes both stores to disk under names taken
 * from each store's type.
 */
package com.ralvalor.pki.gmssl.test;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCRLUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the CA key and certificate, the sign and enc key pairs, and the two stores built from
 * them. Instances come from the public constructors or from the static factories below.
 */
public class GMSSLKeyStore {

    /**
     * The same char array is used as the store password by save(). getPassword() hands out this
     * array itself, so a caller that changes it also changes what save() uses.
     */
    private char[] password;
    /**
     * Built once in the constructor with the entries "sign" and "enc". setKeyStore can replace it.
     * save() skips writing it when it is null.
     */
    private KeyStore keyStore;
    /**
     * Built from rootCert alone with its own store type. Like the key store, it is skipped by
     * save() when set to null.
     */
    private KeyStore trustKeyStore;

    /**
     * These key and certificate fields are only read back through the getters. The stores are
     * built from them once, so replacing a store through a setter leaves these fields unchanged.
     */
    private PrivateKey rootKey;
    private X509Certificate rootCert;
    private PrivateKey signKey;
    private X509Certificate signCert;
    private PrivateKey encKey;
    private X509Certificate encCert;

    private Logger logger = LoggerFactory.getLogger(getClass());

    static {
        // 添加BC提供者
        if (Security.getProvider("BC") == null) {
            // Registers the BouncyCastle provider once per JVM, before any factory calls the
            // BC-based helpers. The null check keeps an already registered "BC" provider in place.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     *
     * @param keyStoreType keyStore类型
     * @param password     密钥库密码，与私钥密码一致
     * @param rootKey      根私钥
     * @param rootCert     根证书公钥
     * @param signKey      签名私钥
     * @param signCert     签名公钥
     * @param encKey       加密私钥
     * @param encCert      加密公钥
     * @throws Exception
     */
    public GMSSLKeyStore(String keyStoreType, String password,
                         PrivateKey rootKey, X509Certificate rootCert,
                         PrivateKey signKey, X509Certificate signCert,
                         PrivateKey encKey, X509Certificate encCert) throws Exception {
        // 默认trust类型和keyStore类型一致
        this(keyStoreType, keyStoreType, password,
                rootKey, rootCert,
                signKey, signCert,
                encKey, encCert);
    }
    /**
     *
     * @param keyStoreType  keyStore类型
     * @param trustStoreType    信任库类型
     * @param password  密钥库密码，与私钥密码一致
     * @param rootKey   根私钥
     * @param rootCert  根证书公钥
     * @param signKey   签名私钥
     * @param signCert  签名公钥
     * @param encKey    加密私钥
     * @param encCert   加密公钥
     * @throws Exception
     */
    public GMSSLKeyStore(String keyStoreType, String trustStoreType, String password,
                         PrivateKey rootKey, X509Certificate rootCert,
                         PrivateKey signKey, X509Certificate signCert,
                         PrivateKey encKey, X509Certificate encCert) throws Exception {
        // A null password throws NullPointerException here, before any store is built. The String
        // is also passed on unchanged to the key store helper below.
        this.password = password.toCharArray();
        this.rootKey = rootKey;
        this.rootCert = rootCert;
        this.signKey = signKey;
        this.signCert = signCert;
        this.encKey = encKey;
        this.encCert = encCert;


        // The key store gets the root certificate together with two key entries under the fixed
        // aliases "sign" and "enc". Code that looks up entries must use exactly these names.
        keyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithType(password,
                rootCert,
                "sign", signKey, signCert,
                "enc", encKey, encCert,
                keyStoreType);

        // Only the root certificate goes into the trust store. With the eight-argument
        // constructor, trustStoreType equals keyStoreType.
        trustKeyStore = GMSSLKeyStoreUtils.generateGMSSLTrustStoreWithType(rootCert, trustStoreType);
    }

    /**
     * Returns the internal array, not a copy.
     */
    public char[] getPassword() {
        return password;
    }

    public PrivateKey getRootKey() {
        return rootKey;
    }

    public X509Certificate getRootCert() {
        return rootCert;
    }

    public PrivateKey getSignKey() {
        return signKey;
    }

    public X509Certificate getSignCert() {
        return signCert;
    }

    public PrivateKey getEncKey() {
        return encKey;
    }

    public X509Certificate getEncCert() {
        return encCert;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Replacing the store affects what save() writes. The key and certificate fields are not
     * updated to match.
     */
    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public KeyStore getTrustKeyStore() {
        return trustKeyStore;
    }

    public void setTrustKeyStore(KeyStore trustKeyStore) {
        this.trustKeyStore = trustKeyStore;
    }

    /**
     * 保存默认路径
     * @throws Exception
     */
    public void save() throws Exception {
        // Passing null makes save(String) fall back to its default directory.
        save(null);
    }

    /**
     * 保存指定路径
     * @param path
     * @throws Exception
     */
    public void save(String path) throws Exception {
        if (path == null) {
            // The relative default resolves against the JVM working directory, giving
            // ./target/tomcat/cert.
            path =  "." + File.separator + "target" + File.separator + "tomcat" + File.separator + "cert";
        }
        File pathf = new File(path);
        // The result of mkdirs is not checked. If the directory cannot be created, the
        // FileOutputStream below throws FileNotFoundException instead.
        if (!pathf.exists()) {
            pathf.mkdirs();
        }
        // The trailing separator lets the file names below be appended directly.
        String url = pathf.getAbsolutePath() + File.separator;
        logger.debug("keystore save absolute path is {}", url);
        if (keyStore != null) {
            // The file name is built from the lower-cased store type. For example, type "PKCS12"
            // gives keystore.pkcs12 and "JKS" gives keystore.jks. An existing file of that name is
            // overwritten. Try-with-resources closes the stream even if store() throws.
            try (FileOutputStream outputStream = new FileOutputStream(url + "keystore." + keyStore.getType().toLowerCase())) {
                keyStore.store(outputStream, getPassword());
            }
        }
        if (trustKeyStore != null) {
            // Uses the same naming scheme with the prefix "trust.", and the same password as the
            // key store.
            try (FileOutputStream outputStream = new FileOutputStream(url + "trust." + trustKeyStore.getType().toLowerCase())) {
                trustKeyStore.store(outputStream, getPassword());
            }
        }
    }

    public static GMSSLKeyStore generateGMSSLKeyStoreByBC(String keyStoreType) throws Exception {
        // Uses one type for both the key store and the trust store.
        return generateGMSSLKeyStoreByBC(keyStoreType, keyStoreType);
    }
    /**
     * 生成测试用keyStore, 使用SM2算法生成三套证书，密钥库密码为password
     * 1.  sub根证书，有效期1年
     * 2.  sign签名证书，有效期1年
     * 3.  enc加密证书，有效期1年
     * 写入证书算法为：国密  sm2withsm3
     * @param keyStoreType 密钥库类型, 密钥库密码为password
     * @param trustStroeType 信任库类型
     * @return
     * @throws Exception
     */
    public static GMSSLKeyStore generateGMSSLKeyStoreByBC(String keyStoreType, String trustStroeType) throws Exception {
        //使用BC库，构造GMSSL
        String path =  "target\\tomcat\\";

        //公用参数
        AtomicLong serialNumber = new AtomicLong(System.currentTimeMillis());
        // A single "now" feeds both the validity window and, in the CRL variant, the CRL's update
        // time, so all values agree.
        Date now = new Date();

        //生成有效期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Moving the start one day back makes the certificates already valid at creation time,
        // even for a verifier whose clock runs up to a day behind.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date noBefore = calendar.getTime();
        // The year is added to the already shifted calendar. If today is day D, noBefore is D-1
        // and noAfter is D-1 one year later, so the window ends a day short of a year from now.
        calendar.add(Calendar.YEAR, 1);
        Date noAfter = calendar.getTime();

        //==============生成sub root密钥对，自签名证书===============//
        String rootDN = "cn=sub,o=example,c=cn";
        // Each key pair here is freshly generated in software, so repeated calls give different
        // keys.
        KeyPair rootKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //ID-NCIAC-R
        List<Extension> rootExtensions = new ArrayList<>();
        // The CA certificate carries only the root key-usage extension here. Unlike the sub-CA
        // variant, it has no basic constraints or subject key identifier.
        rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        // Prints the CA public key to standard output for inspection.
        System.out.println(rootKeyPair.getPublic());
        // Self-signed: issuer and subject DN are the same, and the certificate is signed with the
        // pair's own private key. getAndIncrement hands out the seed value first, so with a seed
        // of S this certificate gets S, sign gets S+1 and enc gets S+2.
        X509Certificate rootCert = GMSSLCertUtils.generateCertByBC(rootDN, rootDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootKeyPair.getPrivate(), rootKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                rootExtensions);
        GMSSLX509Utils.printPEMObject("sub", rootCert);
        // Writes the CA certificate under the name "sub" into the path above.
        GMSSLX509Utils.writeCertificateToCer(path, "sub", rootCert);


        //==============生成sign密钥对，使用root私钥签名===============//
        String signDN = "cn=sign,o=example,c=cn";
        KeyPair signKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //ID-NCIAC-S
        List<Extension> signExtensions = new ArrayList<>();
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        // The subject key identifier is derived from the sign public key that this certificate
        // certifies.
        signExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(signKeyPair.getPublic()));
        // The authority key identifier comes from rootCert, which is why the CA certificate must
        // be issued first.
        signExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        // The issuer is rootDN and the signature uses the CA private key, which chains this
        // certificate to rootCert.
        X509Certificate signCert = GMSSLCertUtils.generateCertByBC(rootDN, signDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootKeyPair.getPrivate(), signKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                signExtensions);
        // Only the certificate is written to disk. The private key stays in memory and goes to the
        // constructor.
        GMSSLX509Utils.writeCertificateToCer(path, "signCert", signCert);

        //==============生成enc密钥对，使用root私钥签名=====================//
        String encDN = "cn=enc,o=example,c=cn";
        KeyPair encKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //ID-NCIAC
        List<Extension> encExtensions = new ArrayList<>();
        // The extension set has the same shape as for the sign certificate, but uses the
        // encryption key-usage variant.
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());
        encExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(encKeyPair.getPublic()));
        encExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        // The third serial from the counter, signed by the same CA key.
        X509Certificate encCert = GMSSLCertUtils.generateCertByBC(rootDN, encDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootKeyPair.getPrivate(), encKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                encExtensions);
        GMSSLX509Utils.writeCertificateToCer(path, "encCert", encCert);

        // The fixed password "password" protects both stores. The caller's trust store type is
        // passed separately from the key store type.
        return new GMSSLKeyStore(keyStoreType, trustStroeType, "password",
                rootKeyPair.getPrivate(), rootCert,
                signKeyPair.getPrivate(), signCert,
                encKeyPair.getPrivate(), encCert);
    }

    /**
     * 生成测试用keyStore, 使用rsa算法生成三套证书，密钥库密码为password
     * 1.  root根证书，有效期1年
     * 2.  client签名证书，有效期1年
     * 3.  加密证书，有效期1年
     * 写入证书算法为：国际  sha256_with_rsa
     * 密钥库类型为  JKS
     * @return
     * @throws Exception
     */
    public static GMSSLKeyStore generateGMSSLKeyStoreByBCWithRSA() throws Exception {
        // Defaults to 2048-bit RSA keys signed with SHA-256 with RSA.
        return generateGMSSLKeyStoreByBCWithRSA(2048, GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName()) ;
    }

    /**
     * 生成测试用keyStore, 使用rsa算法生成三套证书，密钥库密码为password
     * 1.  root根证书，有效期1年
     * 2.  client签名证书，有效期1年
     * 3.  加密证书，有效期1年
     * 密钥库类型为  JKS
     * @param keySize   密钥长度
     * @param signName  签名算法
     * @return
     * @throws Exception
     */
    public static GMSSLKeyStore generateGMSSLKeyStoreByBCWithRSA(int keySize, String signName) throws Exception {
        //使用BC库，构造GMSSL
        String path =  "target\\rsa\\";

        //公用参数
        AtomicLong serialNumber = new AtomicLong(System.currentTimeMillis());
        Date now = new Date();

        //生成有效期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date noBefore = calendar.getTime();
        calendar.add(Calendar.YEAR, 1);
        Date noAfter = calendar.getTime();

        //==============生成root密钥对，自签名证书===============//
        String rootDN = "cn=root,o=example,c=cn";
        // keySize goes straight to the RSA generator. The same signName signs all three
        // certificates, so it must be an algorithm usable with an RSA private key.
        KeyPair rootKeyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(keySize);
        //ID-NCIAC-R
        List<Extension> rootExtensions = new ArrayList<>();
        rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        System.out.println(rootKeyPair.getPublic());
        // A self-signed RSA CA certificate. Its extensions are the same as in the SM2 single-CA
        // variant.
        X509Certificate rootCert = GMSSLCertUtils.generateCertByBC(rootDN, rootDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootKeyPair.getPrivate(), rootKeyPair.getPublic(),
                signName,
                rootExtensions);
        GMSSLX509Utils.printPEMObject("sub", rootCert);
        // The output directory here is target\rsa\, so these files are kept apart from the SM2
        // output.
        GMSSLX509Utils.writeCertificateToCer(path, "sub", rootCert);


        //==============生成sign密钥对，使用root私钥签名===============//
        String signDN = "cn=client,o=example,c=cn";
        KeyPair signKeyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(keySize);
        //ID-NCIAC-S
        List<Extension> signExtensions = new ArrayList<>();
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        signExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(signKeyPair.getPublic()));
        signExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        // Signed by the RSA CA key with the caller's signName, using the second serial.
        X509Certificate signCert = GMSSLCertUtils.generateCertByBC(rootDN, signDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootKeyPair.getPrivate(), signKeyPair.getPublic(),
                signName,
                signExtensions);
        GMSSLX509Utils.writeCertificateToCer(path, "signCert", signCert);

        //==============生成enc密钥对，使用root私钥签名=====================//
        String encDN = "cn=203.0.113.53,o=example,c=cn";
        KeyPair encKeyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(keySize);
        //ID-NCIAC
        List<Extension> encExtensions = new ArrayList<>();
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());
        encExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(encKeyPair.getPublic()));
        encExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        // The third serial. Only the subject name differs from the SM2 enc certificate setup.
        X509Certificate encCert = GMSSLCertUtils.generateCertByBC(rootDN, encDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootKeyPair.getPrivate(), encKeyPair.getPublic(),
                signName,
                encExtensions);
        GMSSLX509Utils.writeCertificateToCer(path, "encCert", encCert);

        // This call uses the eight-argument constructor, so both stores are of type "JKS" whatever
        // the caller wants.
        return new GMSSLKeyStore("JKS", "password",
                rootKeyPair.getPrivate(), rootCert,
                signKeyPair.getPrivate(), signCert,
                encKeyPair.getPrivate(), encCert);
    }

    /**
     * 生成测试用keyStore, 使用SM2算法生成四套证书，密钥库密码为password
     * 1.  root根证书，有效期为1年
     * 2.  sub根证书，最大路径长度为2，有效期1年
     * 3.  sign签名证书，有效期1年
     * 4.  enc加密证书，有效期1年
     *  root(subject是root) ->  sub  -> sign
     *                              -> enc
     * 写入证书算法为：国密  sm2withsm3
     * @param keyStoreType  密钥库类型
     * @return
     * @throws Exception
     */
    public static GMSSLKeyStore generateGMSSLKeyStoreByBCWithSubCA(String keyStoreType) throws Exception {
        //使用BC库，构造GMSSL
        String path =  "target\\";

        //公用参数
        AtomicLong serialNumber = new AtomicLong(System.currentTimeMillis());
        Date now = new Date();

        //生成有效期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date noBefore = calendar.getTime();
        calendar.add(Calendar.YEAR, 1);
        Date noAfter = calendar.getTime();

        //==============生成root密钥对，自签名证书===============//
        String rDN = "cn=root,o=example,c=cn";
        // The top-level CA pair. Below, the variables named root hold the intermediate "sub" CA
        // instead.
        KeyPair rKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        List<Extension> rExtensions = new ArrayList<>();
        rExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        rExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(rKeyPair.getPublic()));
        // Basic constraints are built with null here, while the sub CA below passes 2.
        rExtensions.add(GMSSLExtensionUtils.genBasicConstraintsExtension(null));
        // A self-signed top-level certificate, which takes the first serial.
        X509Certificate rCert = GMSSLCertUtils.generateCertByBC(rDN, rDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rKeyPair.getPrivate(), rKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                rExtensions);
        GMSSLX509Utils.printPEMObject("root", rCert);
        GMSSLX509Utils.writeCertificateToCer(path, "root", rCert);

        // A CRL issued and signed by the top-level CA, with this update set to now and next update
        // set to noAfter. The two trailing nulls are passed to the helper as given. Its serial
        // also comes from the shared counter, so the sub CA gets seed+2, not seed+1. The CRL is
        // only printed and is not stored anywhere.
        X509CRL x509CRL = GMSSLCRLUtils.generateCRLByBC(rCert, rKeyPair.getPrivate(), GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), BigInteger.valueOf(serialNumber.getAndIncrement()), now, noAfter, null, null);
        GMSSLX509Utils.printPEMObject("crl", x509CRL);


        //==============生成sub密钥对，使用root私钥签名===============//
        String rootDN = "cn=sub,o=example,c=cn";
        // Despite the variable name, this pair belongs to the intermediate CA with the subject
        // "sub".
        KeyPair rootKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //ID-NCIAC-R
        List<Extension> rootExtensions = new ArrayList<>();
        rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        rootExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(rootKeyPair.getPublic()));
        // The authority key identifier from rCert links the sub certificate to the top-level CA.
        rootExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rCert));
        //authorityInfoAccess
        rootExtensions.add(GMSSLExtensionUtils.genAuthorityInfoAccessExtension("ldap://203.0.113.92:389/CN=caroot,OU=ll,C=cn?userCertificate;binary", "http://203.0.113.90:8081/ocsp-web/ocsp/v1"));
        rootExtensions.add(GMSSLExtensionUtils.genSubjectInfoAccessExtension("ldap://203.0.113.92:389/CN=withto,OU=baba,C=cn,OU=ll,C=cn?userCertificate;binary", "http://203.0.113.90:8081/ocsp-web/ocsp/v1"));
        //让最大路径长度为2
        rootExtensions.add(GMSSLExtensionUtils.genBasicConstraintsExtension(2));
        //subjectAlternativeName
        Map<Integer, String> map = new HashMap<>();
        // The map key is a GeneralName tag, which selects how the helper encodes the string value.
        map.put(GeneralName.iPAddress, "1.1.1.1");
        Extension subjectAlternativeName = GMSSLExtensionUtils.genSubjectAlternativeName(false, map);
        rootExtensions.add(subjectAlternativeName);
        //nameConstraints
        Map<Integer, String> permittedValues = new HashMap<>();
        permittedValues.put(GeneralName.iPAddress, "1.1.1.1");
        Map<Integer, String> excludedValues = new HashMap<>();
        excludedValues.put(GeneralName.directoryName, "OU=test");
        // Name constraints take one map for permitted subtrees and another for excluded subtrees,
        // each keyed by GeneralName tag.
        Extension nameConstraints = GMSSLExtensionUtils.genNameConstraints(false, permittedValues, excludedValues);
        rootExtensions.add(nameConstraints);
        //policyConstraints
        Extension policyConstraints = GMSSLExtensionUtils.genPolicyConstraints(true, "1", "1");
        rootExtensions.add(policyConstraints);
        //crlDistributionPoints
        Extension crlDistributionPointsExtension = GMSSLExtensionUtils.genCRLDistributionPointsExtension("ldap://203.0.113.57:389/cn=crl0,o=RootCRL,o=example,c=cn?certificateRevocationList;binary");
        rootExtensions.add(crlDistributionPointsExtension);
        //freshestCRL
        Extension freshestCRL = GMSSLExtensionUtils.genFreshestCRL("ldap://203.0.113.57:389/cn=crl0,o=RootCRL,o=example,c=cn?deltaRevocationList;binary");
        rootExtensions.add(freshestCRL);

        // The issuer is the top-level DN and the signature uses the top-level private key, while
        // the subject is "sub". This forms the middle link of the chain.
        X509Certificate rootCert = GMSSLCertUtils.generateCertByBC(rDN, rootDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rKeyPair.getPrivate(), rootKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                rootExtensions);
        GMSSLX509Utils.printPEMObject("sub", rootCert);
        GMSSLX509Utils.writeCertificateToCer(path, "sub", rootCert);


        //==============生成sign密钥对，使用sub私钥签名===============//
        String signDN = "cn=sign,o=example,c=cn";
        KeyPair signKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //ID-NCIAC-S
        List<Extension> signExtensions = new ArrayList<>();
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        signExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(signKeyPair.getPublic()));
        // These authority key identifiers point at the sub certificate, not at the top-level one.
        signExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        // Signed by the sub CA private key, so the chain here is root to sub to sign.
        X509Certificate signCert = GMSSLCertUtils.generateCertByBC(rootDN, signDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootKeyPair.getPrivate(), signKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                signExtensions);
        GMSSLX509Utils.writeCertificateToCer(path, "signCert", signCert);

        //==============生成enc密钥对，使用sub私钥签名=====================//
        String encDN = "cn=enc,o=example,c=cn";
        KeyPair encKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //ID-NCIAC
        List<Extension> encExtensions = new ArrayList<>();
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());
        encExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(encKeyPair.getPublic()));
        encExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        X509Certificate encCert = GMSSLCertUtils.generateCertByBC(rootDN, encDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootKeyPair.getPrivate(), encKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                encExtensions);
        GMSSLX509Utils.writeCertificateToCer(path, "encCert", encCert);

        // The constructor receives the sub CA key and certificate as its root. The top-level rCert
        // is not passed on, so the trust store holds only the sub certificate.
        return new GMSSLKeyStore(keyStoreType, "password",
                rootKeyPair.getPrivate(), rootCert,
                signKeyPair.getPrivate(), signCert,
                encKeyPair.getPrivate(), encCert);
    }

    /**
     * 从云盾中导入私钥，生成
     * @param privateKeyIndex   私钥索引
     * @param privateKeyPassword    私钥口令
     * @param keyStoreType  密钥库类型
     * @return
     * @throws Exception
     */
    public static GMSSLKeyStore generateGMSSLKeyStoreByYunhsm(int privateKeyIndex, String privateKeyPassword, String keyStoreType) throws Exception {
        //公用参数
        AtomicLong serialNumber = new AtomicLong(System.currentTimeMillis());
        Date now = new Date();

        //生成有效期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date noBefore = calendar.getTime();
        calendar.add(Calendar.YEAR, 1);
        Date noAfter = calendar.getTime();

        //==============root自签名证书===============//
        String rootDN = "CN=ROOTCA,O=EXAMPLE,C=CN";
        List<Extension> rootExtensions = new ArrayList<>();
        rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());

        // The CA public key is read from the HSM signing key at privateKeyIndex, so no key pair is
        // generated in software.
        PublicKey rootPublicKey = GMSSLSM2KeyUtils.getSignPublicKeyByYunhsm(privateKeyIndex);
        // Builds a private key object from the index and password for signing through the HSM. The
        // same call is repeated for sign and enc below.
        PrivateKey rootPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);

        // Self-signed through the HSM helper. Unlike the BC variants, no key identifier extensions
        // are added.
        X509Certificate rootCert = GMSSLCertUtils.generateCertByYunhsm(rootDN, rootDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootPrivateKey, rootPublicKey,
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                rootExtensions);

        //==============sign证书，使用root私钥签名===============//
        String signDN = "CN=SIGN,O=SERVER,O=EXAMPLE,C=CN";
        List<Extension> signExtensions = new ArrayList<>();
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        // Uses the same index and call as the CA, so this certificate certifies the same public
        // key as the CA certificate.
        PublicKey signPublicKey = GMSSLSM2KeyUtils.getSignPublicKeyByYunhsm(privateKeyIndex);
        PrivateKey signPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);

        // Issued under rootDN and signed with the CA HSM key, using the second serial.
        X509Certificate signCert = GMSSLCertUtils.generateCertByYunhsm(rootDN, signDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootPrivateKey, signPublicKey,
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                signExtensions);

        //==============enc证书，使用root私钥签名=====================//
        String encDN = "CN=ENC,O=SERVER,O=EXAMPLE,C=CN";
        //ID-NCIAC
        List<Extension> encExtensions = new ArrayList<>();
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());

        // The public key comes from the HSM's encryption key at the same index, unlike the sign
        // and CA certificates, which use the signing key.
        PublicKey encPublicKey = GMSSLSM2KeyUtils.getEncryptPublicKeyByYunhsm(privateKeyIndex);
        PrivateKey encPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);

        // The third serial from the counter, signed by the CA HSM key.
        X509Certificate encCert = GMSSLCertUtils.generateCertByYunhsm(rootDN, encDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()),
                noBefore, noAfter,
                rootPrivateKey, encPublicKey,
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                encExtensions);

        // The HSM-backed private key objects are stored with the fixed password "password", and
        // one type is used for both stores.
        return new GMSSLKeyStore(keyStoreType, "password",
                rootPrivateKey, rootCert,
                signPrivateKey, signCert,
                encPrivateKey, encCert);
    }
}

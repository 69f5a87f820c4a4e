/*
 * When the application starts with "init" as its first argument, this builds a one-level SM2
 * certificate hierarchy signed with SM3withSM2, writes it to keystore files and exits the JVM. run
 * checks the argument and calls init. init creates a self-signed root and a trust store holding
 * it. It then passes the root certificate, root DN, root private key, one shared validity window
 * and one shared serial counter to generateServerKeyStore and then generateClientKeyStore. Each of
 * those issues a signing and an encryption certificate under the root and saves them, with the
 * root, in a BKS keystore; the client keystore is also exported as PKCS#12.
 */
package com.ralvalor.pki.gmssl.hsm.server.runner;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @className: InitRunner.java
 * @Description: 初始化类
 */
@Component
@Order(1)
public class InitRunner implements ApplicationRunner {
    private static final Logger logger = LoggerFactory.getLogger(InitRunner.class);

    /**
     * 服务初始化，生成ca 服务证书，客户端证书
     *
     * @param args args
     */
    @Override
    public void run(ApplicationArguments args)  {
        // With no arguments or an empty array the method returns at once, so normal server startup
        // continues untouched.
        String[] sourceArgs = args.getSourceArgs();
        if(null == sourceArgs || sourceArgs.length == 0){
            return;
        }
        // The match ignores case, so "INIT" also triggers initialisation; any arguments after the
        // first are ignored.
        if(!"init".equalsIgnoreCase(sourceArgs[0])){
            return;
        }
        try {
            // An exception from any step stops the remaining steps, but files already saved, such
            // as the trust store, stay on disk.
            init();
            logger.info("服务初始化成功");
        }catch (Exception e){
            // The failure is only logged and not rethrown, so control still reaches the exit
            // below.
            logger.error("服务初始化失败" , e);
        }
        // The process exits with status 0 after success and after failure alike, so the exit code
        // does not show the outcome. The server never keeps running in init mode.
        System.exit(0);
    }

    /**
     * The root must be created first, because both leaf builders need its certificate for the
     * authority key identifier and its private key to sign.
     */
    private static void init() throws Exception {
        // One counter seeded with the current milliseconds gives each certificate a distinct
        // serial, in issue order. If it starts at t, the root gets t, server sign t+1, server enc
        // t+2, client sign t+3 and client enc t+4.
        AtomicLong serialNumber = new AtomicLong(System.currentTimeMillis());
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // noBefore is one day before now, so the certificates are already valid on hosts whose
        // clock runs behind by up to a day. noAfter is noBefore plus one year. For example, run on
        // day D, the window is D-1 to D-1 a year later.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date noBefore = calendar.getTime();
        calendar.add(Calendar.YEAR, 1);
        Date noAfter = calendar.getTime();

        //生成 root 证书
        //root 证书 subject，issuer
        String rootDn = "cn=sub,o=example,c=cn";
        //root 证书密钥对
        KeyPair rootKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //root 证书扩展
        List<Extension> rootExtensions = new ArrayList<>();
        // The root has only a key usage extension. Issuer and subject are both rootDn and it is
        // signed with its own private key, which makes it self-signed.
        rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        //生成root 证书
        X509Certificate rootCert = GMSSLCertUtils.generateCertByBC(rootDn, rootDn,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                rootKeyPair.getPrivate(), rootKeyPair.getPublic(), GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), rootExtensions);
        //生成信任库
        KeyStore trustKeyStore = GMSSLKeyStoreUtils.generateGMSSLTrustStoreWithBKS(rootCert);
        //保存信任库
        GMSSLKeyStoreUtils.saveGMSSLKeyStore(trustKeyStore, "keystore-password", "/home/appuser/conf/ccsa/hsm", "trust");

        //生成服务证书
        generateServerKeyStore(noBefore, noAfter, serialNumber, rootCert, rootDn, rootKeyPair.getPrivate());

        //生成客户端证书
        generateClientKeyStore(noBefore, noAfter, serialNumber, rootCert, rootDn, rootKeyPair.getPrivate());
    }

    /**
     * The signing and encryption pairs get separate SM2 key pairs and separate certificates. Both
     * have rootDn as issuer, are signed by rootPrivateKey and share the root's validity window.
     */
    private static void generateServerKeyStore(Date noBefore, Date noAfter, AtomicLong serialNumber, X509Certificate rootCert, String rootDn, PrivateKey rootPrivateKey) throws Exception {
        //生成签名证书
        //签名证书 subject
        String signDn = "cn=sign,o=example,c=cn";
        //签名证书密钥对
        KeyPair signKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //签名证书扩展
        List<Extension> signExtensions = new ArrayList<>();
        //密钥用法
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        //使用者密钥标识符
        signExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(signKeyPair.getPublic()));
        //授权密钥标识符
        signExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        //生成 签名证书
        X509Certificate signCert = GMSSLCertUtils.generateCertByBC(rootDn, signDn, BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter, rootPrivateKey, signKeyPair.getPublic(), GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), signExtensions);

        //生成加密证书
        //加密证书 subject
        String encDn = "cn=enc,o=example,c=cn";
        //加密证书密钥对
        KeyPair encKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //加密证书扩展
        List<Extension> encExtensions = new ArrayList<>();
        //密钥用法
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());
        //使用者密钥标识符
        encExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(encKeyPair.getPublic()));
        //授权密钥标识符
        encExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        // This reuses the same noBefore and noAfter, so every certificate in the hierarchy expires
        // together with the root.
        X509Certificate encCert = GMSSLCertUtils.generateCertByBC(rootDn, encDn, BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter, rootPrivateKey, encKeyPair.getPublic(), GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), encExtensions);

        //生成服务证书
        KeyStore serverKeyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithBKS("keystore-password", rootCert, "sign", signKeyPair.getPrivate(), signCert, "enc", encKeyPair.getPrivate(), encCert);
        // The keystore holds the root certificate plus private-key entries under the aliases
        // "sign" and "enc". It is saved as "server" in the same directory as the trust store.
        GMSSLKeyStoreUtils.saveGMSSLKeyStore(serverKeyStore, "keystore-password", "/home/appuser/conf/ccsa/hsm", "server");
    }

    /**
     * This matches generateServerKeyStore step for step, including the subject DNs. The client
     * certificates therefore differ from the server ones only in their keys and serial numbers.
     */
    private static void generateClientKeyStore(Date noBefore, Date noAfter, AtomicLong serialNumber, X509Certificate rootCert, String rootDn, PrivateKey rootPrivateKey) throws Exception {
        //生成签名证书
        //签名证书 subject
        String signDN = "cn=sign,o=example,c=cn";
        //签名证书密钥对
        KeyPair signKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //签名证书扩展
        List<Extension> signExtensions = new ArrayList<>();
        //密钥用法
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        //使用者密钥标识符
        signExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(signKeyPair.getPublic()));
        //授权密钥标识符
        signExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        //生成 签名证书
        X509Certificate signCert = GMSSLCertUtils.generateCertByBC(rootDn, signDN, BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter, rootPrivateKey, signKeyPair.getPublic(), GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), signExtensions);

        //生成加密证书
        //加密证书 subject
        String encDn = "cn=enc,o=example,c=cn";
        //加密证书密钥对
        KeyPair encKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        //加密证书扩展
        List<Extension> encExtensions = new ArrayList<>();
        //密钥用法
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());
        //使用者密钥标识符
        encExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(encKeyPair.getPublic()));
        //授权密钥标识符
        encExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
        // The encryption certificate takes the next serial after the client signing certificate.
        X509Certificate encCert = GMSSLCertUtils.generateCertByBC(rootDn, encDn, BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter, rootPrivateKey, encKeyPair.getPublic(), GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), encExtensions);

        //生成客户端证书
        KeyStore clientKeyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithBKS("keystore-password", rootCert, "sign", signKeyPair.getPrivate(), signCert, "enc", encKeyPair.getPrivate(), encCert);
        // The same client keystore is saved twice: as BKS under "client", then as PKCS#12 at the
        // directory path joined with "client", using the same password.
        GMSSLKeyStoreUtils.saveGMSSLKeyStore(clientKeyStore, "keystore-password", "/home/appuser/conf/ccsa/hsm", "client");
        //保存p12 格式
        GMSSLX509Utils.writeKeyStoreToP12(clientKeyStore, "keystore-password".toCharArray(), "/home/appuser/conf/ccsa/hsm" + File.separator + "client");
    }
}

/*
 * Registers the BouncyCastle and GM-TLS JSSE providers before anything else runs. It then either
 * starts the Spring Boot server or, when the first argument is "init", builds the PKI material
 * once and exits. init creates a self-signed SM2 root and writes it three ways: as a trust store,
 * as a one-certificate p7b, and as a BKS store holding the root key. It then calls
 * generateKeyStore twice to issue separate server and client sign/enc pairs under that root. The
 * server keystore written here is what KeyStoreRunner later reads for its "sign" certificate.
 */
package com.ralvalor.pki.gmssl.hsm.server;

import com.ralvalor.pki.gmssl.core.utils.GMSSLCertPathUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.hsm.server.constant.Constants;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.XDJAJsseProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class HsmServerApplication {
	private final static Logger logger = LoggerFactory.getLogger(HsmServerApplication.class);
	
	static {
		// 密钥库类型 BKS 及 GM-TLS 协议 GMSSLv1.1（application.properties 中 server.ssl）的提供者，须在 Tomcat 启动前注册；
		// GM-TLS 提供者居首，Tomcat 按默认算法 PKIX 取到的密钥、信任管理器即由它提供
		if (null == Security.getProvider(BouncyCastleProvider.PROVIDER_NAME))
			Security.addProvider(new BouncyCastleProvider());
		// insertProviderAt returns -1 and moves nothing when a provider of that name is already
		// installed, so removing it first makes sure the new instance lands at position 1.
		Security.removeProvider("XDJAJSSE");
		Security.insertProviderAt(new XDJAJsseProvider(), 1);
		Security.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
	}
	
	/**
	 * Only a first argument of "init", in any case, runs the generator, and Spring is then never
	 * started. A failure exits with status 1. Any other arguments, including none, go to Spring
	 * and reach KeyStoreRunner.
	 */
	public static void main(String[] args) {
		if (null != args && args.length != 0 && "init".equalsIgnoreCase(args[0])) {
			try {
				init();
				logger.info("初始化成功");
			} catch (Exception e) {
				logger.error("初始化失败", e);
				System.exit(1);
			}
		} else
			SpringApplication.run(HsmServerApplication.class, args);
	}
	
	private static void init() throws Exception {
		// Serial numbers start at the current time in milliseconds and grow by one per
		// certificate. With a start of 1000, the root gets 1000, the server sign and enc
		// certificates 1001 and 1002, and the client ones 1003 and 1004.
		AtomicLong serialNumber = new AtomicLong(System.currentTimeMillis());
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		// notBefore is one day before now. notAfter is 30 years after that backdated date, not
		// after now.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Date noBefore = calendar.getTime();
		// 设置30年有效期
		calendar.add(Calendar.YEAR, 30);
		Date noAfter = calendar.getTime();
		
		// 生成根证书及根密钥库
		String rootDn = "cn=root,o=gmssl-hsm,o=example,c=cn";
		KeyPair rootKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
		List<Extension> rootExtensions = new ArrayList<>();
		rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
		// Issuer and subject are the same DN and the root's own private key signs it, making this
		// the self-signed trust anchor with only the root key-usage extension.
		X509Certificate rootCert = GMSSLCertUtils.generateCertByBC(rootDn,
				rootDn,
				BigInteger.valueOf(serialNumber.getAndIncrement()),
				noBefore,
				noAfter,
				rootKeyPair.getPrivate(),
				rootKeyPair.getPublic(),
				GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
				rootExtensions);
		
		// The trust store holds only the root certificate and is saved under the base name
		// "trust", the same base name the root key store below is saved with.
		KeyStore trustKeyStore = GMSSLKeyStoreUtils.generateGMSSLTrustStoreWithBKS(rootCert);
		GMSSLKeyStoreUtils.saveGMSSLKeyStore(trustKeyStore, Constants.PWD, Constants.PATH, Constants.ROOT_KEY_STORE_NAME);
		
		List<X509Certificate> certificates = new ArrayList<>();
		certificates.add(rootCert);
		byte[] bytes = GMSSLCertPathUtils.generateP7b(certificates);
		GMSSLFileUtils.writeFile(Constants.PATH, "trust.p7b", bytes);
		
		// load(null, null) initialises an empty BKS store, and no entry can be set before it. The
		// root private key needs a chain, so it is stored with its own certificate.
		KeyStore keyStore = KeyStore.getInstance("BKS", BouncyCastleProvider.PROVIDER_NAME);
		keyStore.load(null, null);
		keyStore.setKeyEntry(Constants.ROOT_KEY_STORE_NAME, rootKeyPair.getPrivate(), Constants.PWD.toCharArray(),
				new X509Certificate[]{rootCert});
		GMSSLKeyStoreUtils.saveGMSSLBKSKeyStore(keyStore, Constants.PWD, Constants.PATH, Constants.ROOT_KEY_STORE_NAME);
		
		// 生成server的
		KeyStore serverKeyStore = generateKeyStore(noBefore, noAfter, serialNumber, rootCert, rootDn, rootKeyPair.getPrivate());
		// This must be written before the server runs with key arguments, because KeyStoreRunner
		// reads server.keystore and its "sign" certificate to build key.keystore.
		GMSSLKeyStoreUtils.saveGMSSLKeyStore(serverKeyStore, Constants.PWD, Constants.PATH, Constants.SERVER_KEY_STORE_NAME);
		
		// 生成client的
		KeyStore clientKeyStore = generateKeyStore(noBefore, noAfter, serialNumber, rootCert, rootDn, rootKeyPair.getPrivate());
		// The client pair uses the same root and DNs as the server's but fresh key pairs and later
		// serials. It is saved both as client.keystore and as a PFX.
		GMSSLKeyStoreUtils.saveGMSSLKeyStore(clientKeyStore, Constants.PWD, Constants.PATH, Constants.CLIENT_KEY_STORE_NAME);
		GMSSLKeyStoreUtils.saveGMSSLPfx(clientKeyStore, Constants.PWD, Constants.PATH);
	}
	
	/**
	 * Issues a signing and an encryption certificate, each for a new SM2 key pair, with issuer
	 * rootDn and signed by the root private key. It returns both keys with their certificates and
	 * the root in a BKS store under the aliases "sign" and "enc". Each call draws two serials from
	 * the shared counter.
	 */
	private static KeyStore generateKeyStore(Date noBefore, Date noAfter, AtomicLong serialNumber,
			X509Certificate rootCert, String rootDn, PrivateKey rootPrivateKey) throws Exception {
		// 1.生成签名证书及密钥
		String signDn = "cn=sign,o=gmssl-hsm,o=example,c=cn";
		KeyPair signKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
		List<Extension> signExtensions = new ArrayList<>();
		signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
		// The subject key identifier comes from the new public key and the authority key
		// identifier from rootCert, linking the certificate to its issuer.
		signExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(signKeyPair.getPublic()));
		signExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
		X509Certificate signCert = GMSSLCertUtils.generateCertByBC(rootDn,
				signDn,
				BigInteger.valueOf(serialNumber.getAndIncrement()),
				noBefore,
				noAfter,
				rootPrivateKey,
				signKeyPair.getPublic(),
				GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
				signExtensions);
		
		// 2.生成加密证书及密钥
		String encDn = "cn=enc,o=gmssl-hsm,o=example,c=cn";
		KeyPair encKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
		List<Extension> encExtensions = new ArrayList<>();
		// Differs from the signing certificate only in key usage, DN and key pair.
		encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());
		encExtensions.add(GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(encKeyPair.getPublic()));
		encExtensions.add(GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(rootCert));
		X509Certificate encCert = GMSSLCertUtils.generateCertByBC(rootDn,
				encDn,
				BigInteger.valueOf(serialNumber.getAndIncrement()),
				noBefore,
				noAfter,
				rootPrivateKey,
				encKeyPair.getPublic(),
				GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
				encExtensions);
		
		// 生成密钥库文件
		return GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithBKS(Constants.PWD,
				rootCert,
				"sign",
				signKeyPair.getPrivate(),
				signCert,
				"enc",
				encKeyPair.getPrivate(),
				encCert);
	}
}

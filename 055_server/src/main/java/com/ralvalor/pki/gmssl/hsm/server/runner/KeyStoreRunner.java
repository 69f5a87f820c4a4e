/*
 * Runs once after the Spring context starts and keeps key.keystore in line with key counts given
 * on the command line. run parses the arguments into SM2, symmetric and per-length RSA counts.
 * checkFile then tests whether the existing store has every alias those counts need. Only when it
 * does not does generateKeyStore build a new store from scratch, attaching the "sign" certificate
 * from server.keystore to every asymmetric entry.
 */
package com.ralvalor.pki.gmssl.hsm.server.runner;

import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAKeyUtils;
import com.ralvalor.pki.gmssl.hsm.server.constant.Constants;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 主要用于配置key.keystore
 * 如果形如"xx.jar sm2-10 sym-10 rsa-1024-10"这种启动，则校验
 * 如果校验失败或不存在则重新生成，如果没有任何参数，则不需要处理
 */
@Component
public class KeyStoreRunner implements ApplicationRunner {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	public void run(ApplicationArguments args) {
		String[] sourceArgs = args.getSourceArgs();
		// With no arguments the existing key.keystore is left as it is, whatever its state.
		if (null == sourceArgs || sourceArgs.length == 0)
			return;
		
		// 1. 解析参数
		int sm2Count = 0;
		int symCount = 0;
		// key为指长度，value为个数
		Map<Integer, Integer> rsaCount = new HashMap<>();
		for (String arg : sourceArgs) {
			// Two parts means sm2-N or sym-N; three means rsa-LEN-N. Anything else is ignored,
			// such as --server.port=8443, which splits into three parts with an empty first one. A
			// repeated argument keeps its last count, per length for RSA. A non-numeric count
			// throws NumberFormatException out of run.
			String[] split = arg.split("-");
			String alg = split[0];
			if (split.length == 2) {
				if (Constants.SM2_PREFIX.equalsIgnoreCase(alg))
					sm2Count = Integer.parseInt(split[1]);
				else if (Constants.SYM_PREFIX.equalsIgnoreCase(alg))
					symCount = Integer.parseInt(split[1]);
			} else if (split.length == 3) {
				if (Constants.RSA_PREFIX.equalsIgnoreCase(alg))
					rsaCount.put(Integer.valueOf(split[1]), Integer.valueOf(split[2]));
			}
		}
		
		// RSA按密钥长度排序
		Map<Integer, Integer> sortMap = new LinkedHashMap<>(rsaCount.size());
		rsaCount.entrySet().stream().sorted(Entry.comparingByKey())
		.forEachOrdered(e -> sortMap.put(e.getKey(), e.getValue()));
		
		// 2. 检查文件
		if (checkFile(sm2Count, symCount, sortMap))
			return;
		
		// 3. 生成
		generateKeyStore(sm2Count, symCount, sortMap);
	}

	/**
	 * Returns true only when key.keystore loads and contains every required alias; extra aliases
	 * do not fail the check. On a missing alias or load error it deletes the file and returns
	 * false. A FileNotFoundException returns false without deleting.
	 */
	private boolean checkFile(int sm2Count, int symCount, Map<Integer, Integer> rsaCount) {
		boolean checkFlag = true;
		String keyStorePath = Constants.PATH + File.separator + Constants.KEY_STORE_NAME + ".keystore";
		try {
			// 校验SM2
			KeyStore keyStore = GMSSLKeyStoreUtils.readKeyStoreFromPath(keyStorePath, Constants.PWD.toCharArray());
			for (int i = 1; i <= sm2Count; i++) {
				if (!keyStore.containsAlias(MessageFormat.format(Constants.ASYMMETRIC_SIGN_ALIAS, i)) ||
						!keyStore.containsAlias(MessageFormat.format(Constants.ASYMMETRIC_ENC_ALIAS, i))) {
					checkFlag = false;
					break;
				}
			}
			// 校验RSA
			int rsaIndexBegin = sm2Count;
			for (Entry<Integer, Integer> entry : rsaCount.entrySet()) {
				Integer count = entry.getValue();
				for (int i = 1; i <= count; i++) {
					if (!keyStore.containsAlias(MessageFormat.format(Constants.ASYMMETRIC_SIGN_ALIAS, rsaIndexBegin + i)) ||
							!keyStore.containsAlias(MessageFormat.format(Constants.ASYMMETRIC_ENC_ALIAS, rsaIndexBegin + i))){
						checkFlag = false;
						break;
					}
				}
				// The inner break leaves only the current length's loop, so this stops the outer
				// loop too.
				if (!checkFlag)
					break;
				
				rsaIndexBegin += count;
			}
			// 校验对称
			for (int i = 1; i <= symCount; i++) {
				if (!keyStore.containsAlias(MessageFormat.format(Constants.SYMMETRIC_ALIAS, i))) {
					checkFlag = false;
					break;
				}
			}
		} catch (FileNotFoundException e) {
			// 文件不存在
			return false;
		} catch (Exception e) {
			// 文件解析失败
			logger.warn("key.keystore解析失败", e);
			checkFlag = false;
		}
		if (!checkFlag) {
			logger.warn("key.keystore解析失败或缺失，重新成功key.keystore");
			GMSSLFileUtils.deleteFile(keyStorePath);
		}
		return checkFlag;
	}

	/**
	 * Builds the store in memory and saves it only after every key is added, so a failure during
	 * generation saves nothing. It stops early when server.keystore or its "sign" certificate
	 * cannot be read.
	 */
	private void generateKeyStore(int sm2Count, int symCount, Map<Integer, Integer> rsaCount) {
		String serverKeyStorePath = Constants.PATH + File.separator + Constants.SERVER_KEY_STORE_NAME + ".keystore";
		KeyStore serverKeyStore;
		Certificate serverSignCert;
		try {
			serverKeyStore = GMSSLKeyStoreUtils.readKeyStoreFromPath(serverKeyStorePath, Constants.PWD.toCharArray());
			serverSignCert = GMSSLKeyStoreUtils.readCertificateFromKeyStore(serverKeyStore, "sign");
		} catch (Exception e) {
			serverKeyStore = null;
			serverSignCert = null;
		}
		if (null == serverKeyStore || null == serverSignCert) {
			logger.error("生成key.keystore失败，需先初始化");
			return;
		}
		
		try {
			// 生成密码库
			KeyStore keyStore = KeyStore.getInstance("BKS", BouncyCastleProvider.PROVIDER_NAME);
			keyStore.load(null, null);
			// 生成SM2密钥加到密码库
			for (int i = 1; i <= sm2Count; i++) {
				KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
				// A private key entry needs a certificate chain, so each SM2 and RSA key is stored
				// with the server signing certificate as a one-element chain.
				keyStore.setKeyEntry(MessageFormat.format(Constants.ASYMMETRIC_SIGN_ALIAS, i), keyPair.getPrivate(),
						Constants.PWD.toCharArray(), new Certificate[] {serverSignCert});
				
				keyPair = GMSSLX509Utils.generateSM2KeyPair();
				keyStore.setKeyEntry(MessageFormat.format(Constants.ASYMMETRIC_ENC_ALIAS, i), keyPair.getPrivate(),
						Constants.PWD.toCharArray(), new Certificate[] {serverSignCert});
				logger.info("SM2密钥索引[{}]生成成功", i);
			}
			
			// 生成RSA密钥加到密钥库
			int rsaIndexBegin = sm2Count;
			for (Entry<Integer, Integer> entry : rsaCount.entrySet()) {
				Integer len = entry.getKey();
				Integer count = entry.getValue();
				for (int i = 1; i <= count; i++) {
					KeyPair keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(len);
					keyStore.setKeyEntry(MessageFormat.format(Constants.ASYMMETRIC_SIGN_ALIAS, rsaIndexBegin + i),
							keyPair.getPrivate(), Constants.PWD.toCharArray(), new Certificate[] {serverSignCert});
					
					keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(len);
					keyStore.setKeyEntry(MessageFormat.format(Constants.ASYMMETRIC_ENC_ALIAS, rsaIndexBegin + i),
							keyPair.getPrivate(), Constants.PWD.toCharArray(), new Certificate[] {serverSignCert});
					logger.info("RSA-{}密钥索引[{}]生成成功", len, i);
				}
				
				rsaIndexBegin += count;
			}
			
			// 生成对称密钥加入密钥库
			for (int i = 1; i <= symCount; i++) {
				// Each symmetric key is 16 random bytes, a 128-bit SM4 key. Secret key entries
				// take no chain, hence null.
				Key keySpec = new SecretKeySpec(GMSSLRandomUtils.generateRandom(16), "SM4");
				keyStore.setKeyEntry(MessageFormat.format(Constants.SYMMETRIC_ALIAS, i),
						keySpec, Constants.PWD.toCharArray(), null);
				logger.info("对称密钥索引[{}]生成成功", i);
			}
			
			// 保存keystore
			GMSSLKeyStoreUtils.saveGMSSLKeyStore(keyStore, Constants.PWD, Constants.PATH, Constants.KEY_STORE_NAME);
			logger.info("key.keystore保存成功");
		} catch (Exception e) {
			logger.error("生成key.keystore失败", e);
		}
	}
	
}

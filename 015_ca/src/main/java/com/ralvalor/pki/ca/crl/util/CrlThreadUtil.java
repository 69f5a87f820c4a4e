/*
 * Runs as a Spring Boot CommandLineRunner whose run does nothing, and whose check methods answer
 * without looking at the CaInfoVO passed in. CRL signing, DRL signing and old-CA compatibility are
 * always reported false, and CRL publishing is always reported true. Loading the class registers
 * the BouncyCastle provider.
 */
package com.ralvalor.pki.ca.crl.util;

import com.ralvalor.pki.ca.core.vo.CaInfoVO;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.env.Environment;

@Deprecated
public class CrlThreadUtil implements CommandLineRunner{

	private Logger logger = LoggerFactory.getLogger(getClass());

	private static final boolean flag = true;

	static {
		// Runs once when the class loads, so the BouncyCastle provider is registered with
		// java.security before any instance is built.
		Security.addProvider(new BouncyCastleProvider());
	}

	@Autowired
	private Environment environment;

	@Override
	public void run(String... strings) throws Exception {

	}

	public boolean checkIsSignCrl(CaInfoVO caInfoVO) throws Exception {
		return false;
	}

	/**
	 * 判断CRL是否可发布
	 * @return  true：crl可发布
	 */
	public boolean checkCrlPublish(CaInfoVO caInfoVO) throws Exception {
		return true;
	}

	//是否兼容旧版本ca
	public boolean compatibleOldVerison(CaInfoVO caInfoVO) throws Exception {
		return false;
	}

	//判断当前CA是否可进行DRL发布
	public boolean checkIsSignDrl(CaInfoVO caInfoVO) throws Exception {
		return false;
	}

}

/*
 * Static helpers that hash a string with Shiro's MD5 or SHA-1 hash classes and return the digest
 * as lowercase hex.
 */
package com.ralvalor.pki.security.util;

import org.apache.shiro.crypto.hash.Md5Hash;
import org.apache.shiro.crypto.hash.Sha1Hash;

/**
 * 密码加密工具
 */
public class PasswordUtils {

	/**
	 * Md5加密
	 */
	public static final String encodePasswordMd5(String inputPassword) {
		return new Md5Hash(inputPassword).toHex().toLowerCase();
	}

	/**
	 * 完全SHA1加密算法
	 */
	public static final String encodePasswordSHA1(String inputPassword) {
		return new Sha1Hash(inputPassword).toHex().toLowerCase();
	}

}

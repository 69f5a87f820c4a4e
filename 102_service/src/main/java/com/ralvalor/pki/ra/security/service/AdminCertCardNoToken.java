/*
 * Holds a certificate-card login attempt: besides Shiro's username and password it carries the
 * card number, the signing-certificate serial number, the Base64 PKCS#7 signed data and the
 * challenge issued to the session, which SecurityServiceImpl.doAuthen reads back.
 */
package com.ralvalor.pki.ra.security.service;

import org.apache.shiro.authc.UsernamePasswordToken;

public class AdminCertCardNoToken extends UsernamePasswordToken {

	private String cardNo;
	private String signSn;
	private String signData;
	private String challengeCode;


	/**
	 * 证书卡号
	 * @return
	 */
	public String getCardNo() {
		return cardNo;
	}

	/**
	 * 证书卡号
	 * @param cardNo
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	/**
	 * 签名证书序列号
	 * @return
	 */
	public String getSignSn() {
		return signSn;
	}

	/**
	 * 签名证书序列号
	 * @param signSn
	 */
	public void setSignSn(String signSn) {
		this.signSn = signSn;
	}

	/**
	 * 签名原文数据
	 * @return
	 */
	public String getSignData() {
		return signData;
	}

	/**
	 * 签名原文数据
	 * @param signData
	 */
	public void setSignData(String signData) {
		this.signData = signData;
	}

	/**
	 * 挑战值
	 * @return
	 */
	public String getChallengeCode() {
		return challengeCode;
	}

	/**
	 * 挑战值
	 * @param challengeCode
	 */
	public void setChallengeCode(String challengeCode) {
		this.challengeCode = challengeCode;
	}

	/**
	 * Only username and password go to the parent; the four certificate fields stay null until
	 * their setters run, and doAuthen rejects a null challenge code.
	 */
	public AdminCertCardNoToken(String username, String password) {
		super(username, password);
	}
}

/*
 * Carries the algorithm setup of a CA: base DN, key algorithm code with its string form, signature
 * algorithm with its string form, key length, maximum validity for subordinates, and a list of
 * ExtensionVO entries. Each code field sits next to a String field holding its readable value.
 * Setters keep the two in step only if the caller sets both.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title:InitAlgInfoVO</p>
 */
public class InitAlgInfoVO implements Serializable{
	private static final long serialVersionUID = 1L;
	
	//证书主体DN
	private String baseDn;
    //CA证书密钥算法
	private Integer keyAlg;
	//密钥算法对应值
	private String keyAlgStr;
	//签名算法
	private String signAlg;
	//签名算法对应值
	private String signAlgStr;
	//支持的下级最大有效期
	private Integer maxValidity;
	//CA证书密钥长度
	private Integer keyAlgLength;
	//证书扩展管理
	private List<ExtensionVO> extensions;

	public String getBaseDn() {
		return baseDn;
	}
	public void setBaseDn(String baseDn) {
		this.baseDn = baseDn;
	}
	public Integer getKeyAlg() {
		return keyAlg;
	}
	public void setKeyAlg(Integer keyAlg) {
		this.keyAlg = keyAlg;
	}
	public String getKeyAlgStr() {
		return keyAlgStr;
	}
	public void setKeyAlgStr(String keyAlgStr) {
		this.keyAlgStr = keyAlgStr;
	}
	public String getSignAlg() {
		return signAlg;
	}
	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}
	public String getSignAlgStr() {
		return signAlgStr;
	}
	public void setSignAlgStr(String signAlgStr) {
		this.signAlgStr = signAlgStr;
	}
	public Integer getMaxValidity() {
		return maxValidity;
	}
	public void setMaxValidity(Integer maxValidity) {
		this.maxValidity = maxValidity;
	}
	public Integer getKeyAlgLength() {
		return keyAlgLength;
	}
	public void setKeyAlgLength(Integer keyAlgLength) {
		this.keyAlgLength = keyAlgLength;
	}
	/**
	 * Returns the stored list itself, so changes made through the returned list change this
	 * object's extensions.
	 */
	public List<ExtensionVO> getExtensions() {
		return extensions;
	}
	/**
	 * Stores the caller's list reference as is. Later additions to that list by the caller also
	 * appear here.
	 */
	public void setExtensions(List<ExtensionVO> extensions) {
		this.extensions = extensions;
	}

	/**
	 * Prints the extensions through List.toString, which calls each ExtensionVO.toString in order.
	 * A null list prints as "null".
	 */
	@Override
	public String toString() {
		return "InitAlgInfoVO{" +
				"baseDn='" + baseDn + '\'' +
				", keyAlg=" + keyAlg +
				", keyAlgStr='" + keyAlgStr + '\'' +
				", signAlg='" + signAlg + '\'' +
				", signAlgStr='" + signAlgStr + '\'' +
				", maxValidity=" + maxValidity +
				", keyAlgLength=" + keyAlgLength +
				", extensions=" + extensions +
				'}';
	}
}

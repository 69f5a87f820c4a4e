/*
 * Holds one RA management template as a mutable bean: its id and code, signing and key algorithms,
 * key size, maximum validity, base DN and a list of extension entries. Each algorithm appears
 * twice, as a raw value and as a parallel String form. Nothing in the class keeps each pair
 * consistent.
 */
package com.ralvalor.pki.ca.openapi.service.v1.bean;

import java.util.List;
import java.util.Map;

public class RAmanageTemplVO {

    // 模板id
    private long id;

    // 模板code
    private String code;

    // 签名算法
    private String signAlg;
    
    /**
     * Text form paired with signAlg, set separately, so the two can disagree.
     */
    private String signAlgStr;

    // 密钥算法id
    private Integer keyAlg;
    
    /**
     * Text counterpart of the Integer key algorithm id, stored in its own field with no conversion
     * between the two.
     */
    private String keyAlgStr;

    // 密钥长度
    private Integer keySize;

    /**
     * Boxed Integer, so it stays null when unset. This class does not fix its unit.
     */
    private Integer maxValidity;
    
    /**
     * Base distinguished name for the template, stored as a plain string without parsing.
     */
    private String baseDn;

    // 扩展项
    private List<Map<String, String>> temParas;

    /**
     * The id is a primitive long, so a template whose id was never set reads as 0 rather than
     * null.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public Integer getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Integer maxValidity) {
        this.maxValidity = maxValidity;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's state.
     */
    public List<Map<String, String>> getTemParas() {
        return temParas;
    }

    /**
     * Keeps the caller's list reference unchanged, so later edits by the caller show through this
     * object.
     */
    public void setTemParas(List<Map<String, String>> temParas) {
        this.temParas = temParas;
    }

	public String getSignAlgStr() {
		return signAlgStr;
	}

	public void setSignAlgStr(String signAlgStr) {
		this.signAlgStr = signAlgStr;
	}

	public String getKeyAlgStr() {
		return keyAlgStr;
	}

	public void setKeyAlgStr(String keyAlgStr) {
		this.keyAlgStr = keyAlgStr;
	}

	public String getBaseDn() {
		return baseDn;
	}

	public void setBaseDn(String baseDn) {
		this.baseDn = baseDn;
	}
}

/*
 * Holds a certificate template: a name, certificate pattern code, certificate type code, key
 * algorithm code, key size, signature algorithm name and a note, with plain accessors and
 * toString.
 */
package com.ralvalor.pki.vo.common;

/**
 * @description 模板
 */
public class TemplateVO {

    /**
     * 模板名称
     */
    private String name;
    /**
     * 证书模板
     */
    private Integer certPattern;
    /**
     * 证书类型
     */
    private Integer type;
    /**
     * 算法
     */
    private Integer keyAlg;
    /**
     * 密钥长度
     */
    private Integer keySize;
    /**
     * 签名算法
     */
    private String signAlg;
    /**
     * 备注
     */
    private String note;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCertPattern() {
        return certPattern;
    }

    public void setCertPattern(Integer certPattern) {
        this.certPattern = certPattern;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The key algorithm is an Integer code while the signature algorithm is a String, so the two
     * are compared and stored in different forms.
     */
    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * keySize is an Integer, so an unset size is null, and unboxing it into an int throws
     * NullPointerException.
     */
    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Strings are put inside single quotes without escaping, so a note of a'b prints as
        // note='a'b' and the closing quote cannot be told apart.
        return "TemplateVO{" +
                "name='" + name + '\'' +
                ", certPattern=" + certPattern +
                ", type=" + type +
                ", keyAlg=" + keyAlg +
                ", keySize=" + keySize +
                ", signAlg='" + signAlg + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}

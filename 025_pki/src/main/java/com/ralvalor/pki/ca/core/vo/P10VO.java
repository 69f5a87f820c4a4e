/*
 * Groups the values used to build a request for a key: subject dn, algorithm code and length,
 * optional algName and sslDn, and either a key location (keyIndex plus privateKeyPin) or in-memory
 * public and private key objects. The accessors store and return references unchanged. toString
 * masks only the PIN.
 */
package com.ralvalor.pki.ca.core.vo;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;

public class P10VO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dn;

    /**
     * alg and algLength are boxed Integers, so both may be null until set.
     */
    private Integer alg;

    private Integer algLength;
    /**
     * 密钥索引
     */
    private Integer keyIndex;

    /**
     * 密钥口令
     */
    private String privateKeyPin;

    private PublicKey publicKey;

    private PrivateKey privateKey;

    /**
     * algName is not included in toString output.
     */
    private String algName;

    //证书sslDn
    private String sslDn;

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public Integer getAlg() {
        return alg;
    }

    public void setAlg(Integer alg) {
        this.alg = alg;
    }

    public Integer getAlgLength() {
        return algLength;
    }

    public void setAlgLength(Integer algLength) {
        this.algLength = algLength;
    }

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getPrivateKeyPin() {
        return privateKeyPin;
    }

    public void setPrivateKeyPin(String privateKeyPin) {
        this.privateKeyPin = privateKeyPin;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public String getAlgName() {
        return algName;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }

    public String getSslDn() {
        return sslDn;
    }

    public void setSslDn(String sslDn) {
        this.sslDn = sslDn;
    }

    /**
     * The output is labelled "CreateP10VO" rather than with the class name, so log searches should
     * use that label. privateKeyPin prints as "null" when absent and as '******' otherwise.
     */
    @Override
    public String toString() {
        return "CreateP10VO{" +
                "dn='" + dn + '\'' +
                ", alg=" + alg +
                ", algLength=" + algLength +
                ", keyIndex=" + keyIndex +
                ", privateKeyPin=" + (privateKeyPin == null ? "null" : "'******'") +
                ", publicKey=" + publicKey +
                ", privateKey=" + privateKey +
                ",sslDn="+sslDn +
                '}';
    }

}

/*
 * Holds the input for issuing a certificate: subject DN, key index and private-key PIN, validity,
 * a subject alternative name extension and the key algorithm code. It is a plain serializable bean
 * with no validation, so any field may be null.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import com.ralvalor.pki.ca.extension.util.ExtensionAttr;

import java.io.Serializable;

public class CertIssueInfoVO  implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dn;

    /**
     * Boxed Integer, so an absent key index can be carried as null.
     */
    private Integer keyIndex;

    private String privateKeyPin;

    /**
     * A Long with no unit or range fixed by this class. Null means not given.
     */
    private Long validity;

    private ExtensionAttr subjectAlternativeName;

    /**
     * An Integer algorithm code rather than a name, so null is possible and must be handled by
     * readers.
     */
    private Integer keyAlg;

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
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

    public Long getValidity() {
        return validity;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }

    public ExtensionAttr getSubjectAlternativeName() {
        return subjectAlternativeName;
    }

    public void setSubjectAlternativeName(ExtensionAttr subjectAlternativeName) {
        this.subjectAlternativeName = subjectAlternativeName;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * A set PIN, even an empty one, prints as '****' and an unset one as null. This way neither
     * the PIN nor its length reaches the output.
     */
    @Override
    public String toString() {
        // All fields are rendered; privateKeyPin is masked.
        return "CertIssueInfoVO{" +
                "dn='" + dn + '\'' +
                ", keyIndex=" + keyIndex +
                ", privateKeyPin=" + (privateKeyPin == null ? null : "'****'") +
                ", validity=" + validity +
                ", subjectAlternativeName=" + subjectAlternativeName +
                ", keyAlg=" + keyAlg +
                '}';
    }
}

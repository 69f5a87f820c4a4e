/*
 * Gathers a DN string with four Integer values, a validity, two algorithm codes and an algorithm
 * length, and a toString that lists each one.
 */
package com.ralvalor.pki.vo.init;

public class RootCaIssueInfoVO {
    private String dn;
    private Integer validity;
    /**
     * caAlg and alg are stored as separate Integer codes with no range check in this class, so any
     * value, null included, is accepted.
     */
    private Integer caAlg;
    private Integer alg;
    /**
     * Like the other Integer fields, this one is boxed and starts as null, so code that unboxes it
     * without a null check throws NullPointerException.
     */
    private Integer algLength;

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    public Integer getCaAlg() {
        return caAlg;
    }

    public void setCaAlg(Integer caAlg) {
        this.caAlg = caAlg;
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

    @Override
    public String toString() {
        return "RootCaIssueInfoVO{" +
                "dn='" + dn + '\'' +
                ", validity=" + validity +
                ", caAlg=" + caAlg +
                ", alg=" + alg +
                ", algLength=" + algLength +
                '}';
    }
}

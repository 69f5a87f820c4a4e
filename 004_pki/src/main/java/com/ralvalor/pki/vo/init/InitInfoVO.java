/*
 * Holds four values for a CA, a name, an algorithm string, an Integer type and a base DN, with a
 * toString that lists all four.
 */
package com.ralvalor.pki.vo.init;

public class InitInfoVO {
    private String caName;
    /**
     * The algorithm is kept as text here, while RootCaIssueInfoVO keeps its algorithm fields as
     * Integer codes.
     */
    private String caAlgStr;
    /**
     * An Integer, whereas CertInfoVo holds caType as a String; a null value here prints as null in
     * toString.
     */
    private Integer caType;
    private String baseDn;

    public String getCaName() {
        return caName;
    }

    public void setCaName(String caName) {
        this.caName = caName;
    }

    public String getCaAlgStr() {
        return caAlgStr;
    }

    public void setCaAlgStr(String caAlgStr) {
        this.caAlgStr = caAlgStr;
    }

    public Integer getCaType() {
        return caType;
    }

    public void setCaType(Integer caType) {
        this.caType = caType;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    @Override
    public String toString() {
        return "InitInfoVO{" +
                "caName='" + caName + '\'' +
                ", caAlgStr='" + caAlgStr + '\'' +
                ", caType=" + caType +
                ", baseDn='" + baseDn + '\'' +
                '}';
    }
}

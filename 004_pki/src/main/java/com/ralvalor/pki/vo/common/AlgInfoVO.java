/*
 * Holds one set of algorithm and certificate-issuing settings: a signature algorithm as code and
 * name, key length, maximum validity, base DN, a second algorithm as code and name, a chip
 * container and a cn value. The class has only accessors and toString, so every rule on these
 * values lives in the code that fills or reads it.
 */
package com.ralvalor.pki.vo.common;

public class AlgInfoVO {

    /**
     * signAlg and signAlgStr are separate fields with no link here; setting one never changes the
     * other, so a caller that updates one has to set the other to keep them in step.
     */
    private Integer signAlg;
    private String signAlgStr;
    /**
     * The numeric settings are Integer, so null means unset, and unboxing a null one into an int
     * throws NullPointerException.
     */
    private Integer keyLength;
    private Integer maxValidity;
    private String baseDn;
    /**
     * alg and algStr follow the same rule as signAlg and signAlgStr: the class never syncs the
     * code with its name.
     */
    private Integer alg;
    private String algStr;
    private String chipContainer;
    private String cnValue;

    public Integer getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(Integer signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignAlgStr() {
        return signAlgStr;
    }

    public void setSignAlgStr(String signAlgStr) {
        this.signAlgStr = signAlgStr;
    }

    public Integer getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(Integer keyLength) {
        this.keyLength = keyLength;
    }

    public Integer getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Integer maxValidity) {
        this.maxValidity = maxValidity;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public Integer getAlg() {
        return alg;
    }

    public void setAlg(Integer alg) {
        this.alg = alg;
    }

    public String getAlgStr() {
        return algStr;
    }

    public void setAlgStr(String algStr) {
        this.algStr = algStr;
    }

    public String getChipContainer() {
        return chipContainer;
    }

    public void setChipContainer(String chipContainer) {
        this.chipContainer = chipContainer;
    }

    public String getCnValue() {
        return cnValue;
    }

    public void setCnValue(String cnValue) {
        this.cnValue = cnValue;
    }

    @Override
    public String toString() {
        // Integer fields print unquoted and strings quoted, so signAlg null with keyLength 2048
        // appears as signAlg=null, keyLength=2048.
        return "AlgInfoVO{" +
                "signAlg=" + signAlg +
                ", signAlgStr='" + signAlgStr + '\'' +
                ", keyLength=" + keyLength +
                ", maxValidity=" + maxValidity +
                ", baseDn='" + baseDn + '\'' +
                ", alg=" + alg +
                ", algStr='" + algStr + '\'' +
                ", chipContainer='" + chipContainer + '\'' +
                ", cnValue='" + cnValue + '\'' +
                '}';
    }
}

/*
 * Flattens one sub-CA certificate into fields ready for display: id, subject DN, serial number,
 * algorithm, status and validity window. Every value except id is a String, so the format of times
 * and status is chosen by whoever fills the object, not here.
 */
package com.ralvalor.pki.vo.subca;

public class SubCaCertVO {
    private Long id;
    private String certDn;
    private String certSn;
    private String certAlg;
    /**
     * Status is held twice, as a code and as a readable name. Nothing here keeps the two in step,
     * so a caller that changes one must also set the other.
     */
    private String certStatusCode;
    private String certStatusName;
    /**
     * Validity bounds are plain strings. This class neither parses them nor checks their order.
     */
    private String notBeforeTime;
    private String notAfterTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String getCertAlg() {
        return certAlg;
    }

    public void setCertAlg(String certAlg) {
        this.certAlg = certAlg;
    }

    public String getCertStatusCode() {
        return certStatusCode;
    }

    public void setCertStatusCode(String certStatusCode) {
        this.certStatusCode = certStatusCode;
    }

    public String getCertStatusName() {
        return certStatusName;
    }

    public void setCertStatusName(String certStatusName) {
        this.certStatusName = certStatusName;
    }

    public String getNotBeforeTime() {
        return notBeforeTime;
    }

    public void setNotBeforeTime(String notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public String getNotAfterTime() {
        return notAfterTime;
    }

    public void setNotAfterTime(String notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    @Override
    public String toString() {
        return "SubCaCertVO{" +
                "id=" + id +
                ", certDn='" + certDn + '\'' +
                ", certSn='" + certSn + '\'' +
                ", certAlg='" + certAlg + '\'' +
                ", certStatusCode='" + certStatusCode + '\'' +
                ", certStatusName='" + certStatusName + '\'' +
                ", notBeforeTime='" + notBeforeTime + '\'' +
                ", notAfterTime='" + notAfterTime + '\'' +
                '}';
    }
}

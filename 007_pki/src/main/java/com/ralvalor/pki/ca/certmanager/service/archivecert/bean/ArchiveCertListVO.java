/*
 * Plain data holder for one row of the back-office archived-certificate list. It carries the
 * certificate and its issuing CA, the signing and encryption serial numbers, and the key algorithm
 * and type codes. Validity and creation times are already held as text. It has no logic: each
 * field has a getter and setter pair, and toString prints the fields for logging.
 */
package com.ralvalor.pki.ca.certmanager.service.archivecert.bean;

/**
 * 后台 归档证书列表
 */
public class ArchiveCertListVO {

    /**
     * 证书id
     */
    private Long id;
    /**
     * 证书主题
     */
    private String subject;

    /**
     * CA证书id
     */
    private Long caCertId;

    /**
     * Ca的id
     */
    private Long caId;
    /**
     * 所属CA
     */
    private String userCA;
    /**
     * 签名证书序列号
     */
    private String signSn;

    /**
     * 加密证书序列号
     */
    private String encSn;

    /**
     * 密钥算法
     */
    private Integer keyAlg;
    /**
     * 证书类型
     */
    private Integer type;

    /**
     * 开始时间
     */
    private String notBeforeTime;
    /**
     * 终止时间
     */
    private String notAfterTime;

    /**
     * 创建日期
     */
    private String gmtCreate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * One row holds the serial numbers of both the signing certificate and the encryption
     * certificate.
     */
    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    /**
     * keyAlg and type are integer codes whose meaning is defined outside this class.
     */
    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The validity bounds and the creation date are Strings, so whoever fills the object decides
     * their format.
     */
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

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * caCertId points at the CA's certificate and caId at the CA itself, while userCA holds the CA
     * name for display.
     */
    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    /**
     * caCertId is the one field left out of this text.
     */
    @Override
    public String toString() {
        return "ArchiveCertListVO{" +
                "id=" + id +
                ", subject='" + subject + '\'' +
                ", caId=" + caId +
                ", userCA='" + userCA + '\'' +
                ", signSn='" + signSn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", keyAlg=" + keyAlg +
                ", type=" + type +
                ", notBeforeTime='" + notBeforeTime + '\'' +
                ", notAfterTime='" + notAfterTime + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                '}';
    }
}

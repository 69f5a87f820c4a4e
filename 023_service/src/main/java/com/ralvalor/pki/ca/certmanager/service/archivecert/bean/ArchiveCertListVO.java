/*
 * Carries one row of the archived-certificate listing: subject, signing and encryption serial
 * numbers, key algorithm, user type, the validity window and the creation time. All times are held
 * as Strings, so any date formatting has to happen before a setter is called. Every field is a
 * boxed type or a String, so any of them may be null. The getters and setters only read and write
 * the fields, and toString prints all nine of them.
 */
package com.ralvalor.pki.ca.certmanager.service.archivecert.bean;

public class ArchiveCertListVO {

    /**
     * Row identifier; a boxed Long, so it stays null until setId is called.
     */
    private Long id;

    //证书主题
    private String subject;
    //签名证书序列号
    private String signSn;
    //加密证书序列号
    private String encSn;
    //密钥算法
    private Integer keyAlg;
    //用户类型
    private Integer type;
    //起始有效期
    private String notBeforeTime;
    //结束有效期
    private String notAfterTime;
    //创建时间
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

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numeric ones are not, so a row with no
        // subject and no keyAlg prints subject='null' and keyAlg=null.
        return "ArchiveCertListVO{" +
                "id=" + id +
                ", subject='" + subject + '\'' +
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

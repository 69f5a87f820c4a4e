package com.ralvalor.pki.scms.response;

/**
 * <p>
 * 查询证书 响应实体
 *
 * </p>
 *
 */
public class QueryCertResp {

    /**证书状态**/
    private Integer status ;

    /**签名证书**/
    private String signCert ;

    /**加密证书**/
    private String encCert ;

    /**
     * Boxed, so null means the status was never set, which is different from 0.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    /**
     * Both certificates are printed in full.
     */
    @Override
    public String toString() {
        return "QueryCertResp{" +
                "status=" + status +
                ", signCert='" + signCert + '\'' +
                ", encCert='" + encCert + '\'' +
                '}';
    }
}

package com.ralvalor.pki.scms.request;

/**
 * <p>
 * 提交证书请求参数
 *
 * </p>
 *
 */
public class IssueCertReq {

    /**
     * Plain bean with no validation. The whole object becomes the JSON body of the
     * issue-certificate POST.
     */
    private String templateName;

    /**
     * Numeric fields are boxed Integer, so an unset value stays null instead of defaulting to 0.
     */
    private Integer cardType;


    private String cardNo;

    private String p10;
    /**双证码**/
    private String doubleCode;

    /**证书有效期**/
    private Integer validity ;

    /**秘钥类型**/
    private Integer keyType ;

    /**扩展信息**/
    private String params ;

    /**用户类型**/
    private Integer userType;

    /**
     * Setters store any value, null included, as given.
     */
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(String doubleCode) {
        this.doubleCode = doubleCode;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    public Integer getKeyType() {
        return keyType;
    }

    public void setKeyType(Integer keyType) {
        this.keyType = keyType;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * The output carries every field in full, including p10 and doubleCode.
     */
    @Override
    public String toString() {
        return "IssueCertReq{" +
                "templateNo='" + templateName + '\'' +
                ", cardType=" + cardType +
                ", cardNo='" + cardNo + '\'' +
                ", p10='" + p10 + '\'' +
                ", doubleCode='" + doubleCode + '\'' +
                ", validity=" + validity +
                ", keyType=" + keyType +
                ", params='" + params + '\'' +
                ", userType=" + userType +
                '}';
    }
}

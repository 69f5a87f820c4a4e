/*
 * Extends Shiro's username/password login token with four extra string fields: a card number, a
 * signing serial, signed data and a challenge code. These are filled through setters after
 * construction and are read back through matching getters.
 */
package com.ralvalor.pki.security.bean;

import org.apache.shiro.authc.UsernamePasswordToken;

public class AdminCertCardNoToken extends UsernamePasswordToken {

    private String cardNo;

    private String signSn;

    private String signData;

    private String challengeCode;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getChallengeCode() {
        return challengeCode;
    }

    public void setChallengeCode(String challengeCode) {
        this.challengeCode = challengeCode;
    }

    /**
     * Only username and password go to the Shiro superclass. The four added fields stay null until
     * their setters are called.
     */
    public AdminCertCardNoToken(String username, String password) {
        super(username, password);
    }

    @Override
    public String toString() {
        // Lists only the four added fields, each in single quotes, so an unset field prints as
        // 'null'. The inherited username and password are left out.
        final StringBuilder sb = new StringBuilder("AdminCertCardNoToken{");
        sb.append("cardNo='").append(cardNo).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append(", signData='").append(signData).append('\'');
        sb.append(", challengeCode='").append(challengeCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

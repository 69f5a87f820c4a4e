/*
 * Carries one elliptic-curve public key in two forms, a string and a java.security.PublicKey,
 * together with the point encoding type. It has plain getters and setters and a toString that
 * prints all three fields.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.bean;

import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccPointTypeEnum;

import java.security.PublicKey;

public class OEREccPoint {
    private EccPointTypeEnum eccPointType;
    /**
     * Kept separately from publicKey; nothing here keeps the two forms in step.
     */
    private String publicKeyStr;
    private PublicKey publicKey;

    public EccPointTypeEnum getEccPointType() {
        return eccPointType;
    }

    public void setEccPointType(EccPointTypeEnum eccPointType) {
        this.eccPointType = eccPointType;
    }

    public String getPublicKeyStr() {
        return publicKeyStr;
    }

    public void setPublicKeyStr(String publicKeyStr) {
        this.publicKeyStr = publicKeyStr;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String toString() {
        return "OEREccPoint{" +
                "eccPointType=" + eccPointType +
                ", publicKeyStr='" + publicKeyStr + '\'' +
                ", publicKey=" + publicKey +
                '}';
    }
}

/*
 * Carries one elliptic-curve public key in two forms, a string and a java.security.PublicKey,
 * together with the EccPointType describing its point encoding. The three fields are set
 * independently and nothing here keeps them consistent.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

import java.security.PublicKey;

public class OEREccPoint {

    private EccPointType eccPointType;

    private  String publicKeyStr;

    private PublicKey publicKey;

    public EccPointType getEccPointType() {
        return eccPointType;
    }

    public void setEccPointType(EccPointType eccPointType) {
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
        // publicKey is rendered with the key object's own toString.
        return "OEREccPoint{" +
                "eccPointType=" + eccPointType +
                ", publicKeyStr='" + publicKeyStr + '\'' +
                ", publicKey=" + publicKey +
                '}';
    }
}

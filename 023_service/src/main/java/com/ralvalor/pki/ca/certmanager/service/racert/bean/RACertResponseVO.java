/*
 * Packs a signing certificate, an encryption certificate and an encrypted private key as three
 * strings for a response. The three constructors differ in how encCert and encPriKey are filled.
 * Each wraps any exception in IllegalStateException, so a failed encoding yields no object at all
 * rather than a half-filled one.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.km.SignedAndEnvelopedData;
import com.ralvalor.pki.ca.core.pkcs7.EnvelopedDataUtil;
import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;

import java.io.Serializable;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;

/**
 * 返回密钥信息
 */
public class RACertResponseVO implements Serializable{

    private static final long serialVersionUID = 1L;
    private String signCert;
    private String encCert;
    private String encPriKey;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public RACertResponseVO() {
    }

    /**
     * A null signedAndEnvelopedData yields an empty encPriKey, not null. If encoding throws, the
     * trace is printed and an IllegalStateException is thrown.
     */
    public RACertResponseVO(X509Certificate signCert, X509Certificate encCert, SignedAndEnvelopedData signedAndEnvelopedData) {
        try{
            this.signCert = CertUtil.writeObject(signCert);
            this.encCert = CertUtil.writeObject(encCert);
            if(null != signedAndEnvelopedData){
                this.encPriKey = Base64.toBase64String(signedAndEnvelopedData.getDEREncoded());
            }else{
                this.encPriKey = "";
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

    }

    /**
     * Stores the given string as encPriKey unchanged, so a null argument stays null here, unlike
     * the empty string of the first constructor; failures are wrapped without printing a trace.
     */
    public RACertResponseVO(X509Certificate signCert, X509Certificate encCert, String signedAndEnvelopedData) {
        try{
            this.signCert = CertUtil.writeObject(signCert);
            this.encCert = CertUtil.writeObject(encCert);
            this.encPriKey = signedAndEnvelopedData;
        }catch(Exception e){
            throw new IllegalStateException(e);
        }

    }

    /**
     * Here the encCert field holds the Base64 DER encoding of an SM2EnvelopedData built by
     * EnvelopedDataUtil from keyAlg and the certificate, not the certificate itself; encPriKey
     * stays null.
     */
    public RACertResponseVO(X509Certificate signCert, X509Certificate encCert, Integer keyAlg) {
        try{
            this.signCert = CertUtil.writeObject(signCert);
            SM2EnvelopedData sm2EnvelopedData = EnvelopedDataUtil.getEnvelopedData(keyAlg,encCert);
            this.encCert = new String(Base64.toBase64String(sm2EnvelopedData.getEncoded("DER")));
        }catch(Exception e){
            throw new IllegalStateException(e);
        }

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

    public String getEncPriKey() {
        return encPriKey;
    }

    public void setEncPriKey(String encPriKey) {
        this.encPriKey = encPriKey;
    }
}

/*
 * Carries an issued signing certificate, an encryption certificate, an encrypted private key and
 * optional extra certificates as strings for a response. Each constructor turns the X509 objects
 * into strings through CertUtil.writeObject, and logs any failure before wrapping it in an
 * IllegalStateException, so callers see one unchecked exception type. The constructors differ in
 * how the key material arrives: as a SignedAndEnvelopedData object that is DER-encoded and then
 * Base64-encoded, as a string that is already encoded, or not at all, with an envelope built
 * around the encryption certificate instead.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.km.SignedAndEnvelopedData;
import com.ralvalor.pki.ca.core.pkcs7.EnvelopedDataUtil;
import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;

import java.io.Serializable;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 颁发的管理员、操作员、服务器证书响应实体
 */
public class RACertResponseVO implements Serializable {
    /**
     * The logger is taken per instance from the runtime class and is used only in the
     * constructors' catch blocks.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private static final long serialVersionUID = 1L;
    /**
     * 签名证书（Base64）
     */
    private String signCert;
    /**
     * 加密证书（Base64）
     */
    private String encCert;
    /**
     * 加密私钥（Base64）
     */
    private String encPriKey;
    /**
     * 扩展证书
     * */
    private String extraCertsP7b;


    public RACertResponseVO() {
    }

    /**
     * 构造函数
     *
     * @param signCert                签名证书
     * @param encCert                 加密证书
     * @param signedAndEnvelopedData    加密私钥
     */
    public RACertResponseVO(X509Certificate signCert, X509Certificate encCert,SignedAndEnvelopedData signedAndEnvelopedData) {
        try {
            this.signCert = CertUtil.writeObject(signCert);
            this.encCert = CertUtil.writeObject(encCert);
            // A null key object yields an empty string rather than null, so encPriKey is never
            // null after this constructor.
            if(null != signedAndEnvelopedData){
                this.encPriKey = Base64.toBase64String(signedAndEnvelopedData.getDEREncoded());
            }else{
                this.encPriKey = "";
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * 构造函数
     *
     * @param signCert                签名证书
     * @param encCert                 加密证书
     * @param signedAndEnvelopedData    加密私钥
     */
    public RACertResponseVO(X509Certificate signCert, X509Certificate encCert,String signedAndEnvelopedData) {
        // Delegates with a null extraCertsP7b, so the extra certificates stay unset.
        this(signCert, encCert,signedAndEnvelopedData,null);
    }

    /**
     * 构造函数
     *
     * @param signCert
     * @param encCert
     * @param signedAndEnvelopedData
     * @param extraCertsP7b
     */
    public RACertResponseVO(X509Certificate signCert, X509Certificate encCert,String signedAndEnvelopedData,String extraCertsP7b) {
        try {
            this.signCert = CertUtil.writeObject(signCert);
            this.encCert = CertUtil.writeObject(encCert);
            // The key string is stored as given, with no encoding and no null check.
            this.encPriKey = signedAndEnvelopedData;
            this.extraCertsP7b = extraCertsP7b;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }


    /**
     * 构造函数（加密证书以数字信封形式返回）
     * @param signCert
     * @param encCert
     * @param keyAlg
     *
     */
    public RACertResponseVO(X509Certificate signCert, X509Certificate encCert, Integer keyAlg) {
        // This constructor leaves encPriKey and extraCertsP7b null and puts the Base64 of the
        // DER-encoded envelope in encCert in place of the certificate itself. keyAlg is passed
        // straight through to EnvelopedDataUtil.getEnvelopedData.
        try {
            //签名证书写入Base64数据
            this.signCert = CertUtil.writeObject(signCert);
            //通过加密证书生成数字信封
            SM2EnvelopedData sm2EnvelopedData = EnvelopedDataUtil.getEnvelopedData(keyAlg, encCert);
            //数字信封DER编码后转Base64
            this.encCert = new String(Base64.toBase64String(sm2EnvelopedData.getEncoded("DER")));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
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

    public String getExtraCertsP7b() {
        return extraCertsP7b;
    }

    public void setExtraCertsP7b(String extraCertsP7b) {
        this.extraCertsP7b = extraCertsP7b;
    }
}

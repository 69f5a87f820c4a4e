/*
 * Holds one CA's working profile for the rest of the CA core: its identity (id, name, base DN,
 * type), its key material (root private key, key pairs), its certificate both as an
 * X509Certificate object and as strings, and nested configuration beans for passwords, directory,
 * KM, OCSP and archive. Every accessor stores or returns the field reference as given, with no
 * validation or copying, so fields stay null (or false for booleans) until a caller sets them.
 * toString writes a one-line dump in which key and password fields go through mask, so their
 * values never reach log text.
 */
package com.ralvalor.pki.ca.core.vo;

import com.ralvalor.pki.ca.core.configBasic.bean.ArchiveConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.XdjaKmConfigBean;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * ca信息总概 vo
 */
public class CaInfoVO implements Serializable {
    /**
     * The fixed serialVersionUID keeps streams written before a compatible field change readable.
     * Serialization walks every non-transient field, so each non-null referenced bean must itself
     * be Serializable or writing the object fails.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is a boxed Long, so getCaId returns null rather than 0 until it is set. Callers that
     * unbox it must check for null first.
     */
    private Long caId;

    /**
     * 名称
     */
    private String name;

    /**
     * 根节点
     */
    private String baseDn;

    /**
     * 类型
     */
    private Integer type;

    /**
     * 根密钥算法
     */
    private Integer keyAlg;

    /**
     * ca证书id
     */
    private Long certId;

    /**
     * 根密钥
     */
    private PrivateKey rootPrivateKey;

    /**
     * 密钥对
     */
    private KeyPair keyPair;

    /**
     * ca证书
     */
    private X509Certificate caCert;

    /**
     * 证书pem
     */
    private String cert;

    /**
     * 证书链
     */
    private String certChain;

    /**
     * 证书序列号
     */
    private String sn;

    /**
     * 颁发者
     */
    private String issue;

    /**
     * 使用者dn
     */
    private String subject;

    /**
     * 公钥算法
     */
    private Integer publicKeyAlg;

    /**
     * 密钥长度
     */
    private Integer privateKeySize;

    /**
     * ca状态
     */
    private Integer status;

    /**
     * ca是否是当前可用的ca
     */
    private Integer isCurrent;

    /**
     * ca密钥更新使用的交叉证书
     */
    private String oldWithNewCert;
    /**
     * This pairs with oldWithNewCert above. The two strings are set and read independently, and
     * toString prints both in full.
     */
    private String newWithOldCert;

    /**
     * ca key口令配置
     */
    private CaPwdBean caPwdBean;

    /**
     * 是否开启目录
     */
    private boolean isOpenDir;


    /**
     * 是否证书发布
     */
    private boolean ladp;


    /**
     * 密钥交换 加密密钥
     */
    private String encryptKey;

    /**
     * 密钥交换 加密密钥 索引
     */
    private String encryptKeyIndex;

    /**
     * 目录服务配置
     */
    private DirServerConfigBean dirServerConfigBean;
    /**
     * ce机环境配置
     */
    private CaPwdBean caServerPwdConfig;

    /**
     * 服务Km配置
     */
    private KmConfigBean kmConfigBean;

    /**
     * 服务xdjaKm配置
     */
    private XdjaKmConfigBean xdjaKmConfigBean;

    /**
     * toString masks this bean along with caPwdBean and caServerPwdConfig.
     */
    private CaSoftServerPwdBean caSoftServerPwdBean;

    /**
     * 软件km密钥对
     */
    private KeyPair kmsoftKeyPair;

    /**
     * This primitive flag defaults to false. It is kept separate from ocspConfig, and nothing in
     * this class ties the two together, so ocsp can be true while ocspConfig is still null.
     */
    private boolean ocsp;

    private OcspConfigBean ocspConfig;

    private String certPolicy;

    /**
     * Here the signature algorithm is a String, while IssueCaBaseInfo stores signAlg as an
     * Integer. Moving a value between the two classes therefore needs an explicit conversion.
     */
    private String signAlg;

    /**
     * 归档配置
     */
    private ArchiveConfigBean archiveConfigBean;

    /**
     * CA证书发布方式
     */
    private Integer caCertPublishType;

    /**
     * Each getter and setter below passes references straight through. A caller that mutates a
     * returned bean or key object changes the state held by this VO.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * The getter returns the same PrivateKey instance that was set. It is not kept in sync with
     * keyPair, so setting one leaves the other unchanged.
     */
    public PrivateKey getRootPrivateKey() {
        return rootPrivateKey;
    }

    public void setRootPrivateKey(PrivateKey rootPrivateKey) {
        this.rootPrivateKey = rootPrivateKey;
    }

    public KeyPair getKmsoftKeyPair() {
        return kmsoftKeyPair;
    }

    public void setKmsoftKeyPair(KeyPair kmsoftKeyPair) {
        this.kmsoftKeyPair = kmsoftKeyPair;
    }

    public X509Certificate getCaCert() {
        return caCert;
    }

    public void setCaCert(X509Certificate caCert) {
        this.caCert = caCert;
    }

    public boolean isOcsp() {
        return ocsp;
    }

    public void setOcsp(boolean ocsp) {
        this.ocsp = ocsp;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getPrivateKeySize() {
        return privateKeySize;
    }

    public void setPrivateKeySize(Integer privateKeySize) {
        this.privateKeySize = privateKeySize;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Integer isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getCertChain() {
        return certChain;
    }

    public void setCertChain(String certChain) {
        this.certChain = certChain;
    }

    public String getOldWithNewCert() {
        return oldWithNewCert;
    }

    public void setOldWithNewCert(String oldWithNewCert) {
        this.oldWithNewCert = oldWithNewCert;
    }

    public String getNewWithOldCert() {
        return newWithOldCert;
    }

    public void setNewWithOldCert(String newWithOldCert) {
        this.newWithOldCert = newWithOldCert;
    }

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public CaPwdBean getCaPwdBean() {
        return caPwdBean;
    }

    public void setCaPwdBean(CaPwdBean caPwdBean) {
        this.caPwdBean = caPwdBean;
    }

    public DirServerConfigBean getDirServerConfigBean() {
        return dirServerConfigBean;
    }

    public void setDirServerConfigBean(DirServerConfigBean dirServerConfigBean) {
        this.dirServerConfigBean = dirServerConfigBean;
    }

    public OcspConfigBean getOcspConfig() {
        return ocspConfig;
    }

    public void setOcspConfig(OcspConfigBean ocspConfig) {
        this.ocspConfig = ocspConfig;
    }

    public String getCertPolicy() {
        return certPolicy;
    }

    public void setCertPolicy(String certPolicy) {
        this.certPolicy = certPolicy;
    }

    public CaPwdBean getCaServerPwdConfig() {
        return caServerPwdConfig;
    }

    public void setCaServerPwdConfig(CaPwdBean caServerPwdConfig) {
        this.caServerPwdConfig = caServerPwdConfig;
    }

    public KmConfigBean getKmConfigBean() {
        return kmConfigBean;
    }

    public void setKmConfigBean(KmConfigBean kmConfigBean) {
        this.kmConfigBean = kmConfigBean;
    }

    public CaSoftServerPwdBean getCaSoftServerPwdBean() {
        return caSoftServerPwdBean;
    }

    public void setCaSoftServerPwdBean(CaSoftServerPwdBean caSoftServerPwdBean) {
        this.caSoftServerPwdBean = caSoftServerPwdBean;
    }

    public XdjaKmConfigBean getXdjaKmConfigBean() {
        return xdjaKmConfigBean;
    }

    public void setXdjaKmConfigBean(XdjaKmConfigBean xdjaKmConfigBean) {
        this.xdjaKmConfigBean = xdjaKmConfigBean;
    }

    /**
     * keyPair, kmsoftKeyPair and rootPrivateKey are three independent fields. Replacing one does
     * not clear or update the others.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public ArchiveConfigBean getArchiveConfigBean() {
        return archiveConfigBean;
    }

    public void setArchiveConfigBean(ArchiveConfigBean archiveConfigBean) {
        this.archiveConfigBean = archiveConfigBean;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getEncryptKeyIndex() {
        return encryptKeyIndex;
    }

    public void setEncryptKeyIndex(String encryptKeyIndex) {
        this.encryptKeyIndex = encryptKeyIndex;
    }

    /**
     * JavaBeans introspection reads the isOpenDir/setOpenDir pair as a property named "openDir",
     * so bean mappers and JSON tools see "openDir" rather than the field name "isOpenDir".
     */
    public boolean isOpenDir() {
        return isOpenDir;
    }

    public void setOpenDir(boolean openDir) {
        isOpenDir = openDir;
    }

    /**
     * This is a boxed Integer that may be null. Passing it to
     * IssueCaBaseInfo.setCaCertPublishType(int) auto-unboxes it, so a null value throws
     * NullPointerException at that call.
     */
    public Integer getCaCertPublishType() {
        return caCertPublishType;
    }

    public void setCaCertPublishType(Integer caCertPublishType) {
        this.caCertPublishType = caCertPublishType;
    }

    /**
     * The result shows only whether a value is present, never its content or length. For example,
     * mask(null) gives "null" and mask(somePrivateKey) gives "******". The masked value is not
     * wrapped in quotes, unlike the quoted string fields.
     */
    private static String mask(Object value) {
        return value == null ? "null" : "******";
    }

    /**
     * The dump is built by string concatenation, so non-masked objects such as caCert,
     * dirServerConfigBean and ocspConfig appear through their own toString. For caCert, that means
     * whatever the certificate provider renders. Fields added later are left out unless they are
     * appended here, and any secret among them must go through mask.
     */
    @Override
    public String toString() {
        return "CaInfoVO{" +
                "caId=" + caId +
                ", name='" + name + '\'' +
                ", baseDn='" + baseDn + '\'' +
                ", type=" + type +
                ", keyAlg=" + keyAlg +
                ", certId=" + certId +
                ", rootPrivateKey=" + mask(rootPrivateKey) +
                ", keyPair=" + mask(keyPair) +
                ", caCert=" + caCert +
                ", cert='" + cert + '\'' +
                ", certChain='" + certChain + '\'' +
                ", sn='" + sn + '\'' +
                ", issue='" + issue + '\'' +
                ", subject='" + subject + '\'' +
                ", publicKeyAlg=" + publicKeyAlg +
                ", privateKeySize=" + privateKeySize +
                ", status=" + status +
                ", isCurrent=" + isCurrent +
                ", oldWithNewCert='" + oldWithNewCert + '\'' +
                ", newWithOldCert='" + newWithOldCert + '\'' +
                ", caPwdBean=" + mask(caPwdBean) +
                ", isOpenDir=" + isOpenDir +
                ", ladp=" + ladp +
                ", encryptKey=" + mask(encryptKey) +
                ", encryptKeyIndex='" + encryptKeyIndex + '\'' +
                ", encryptKey=" + mask(encryptKey) +
                ", encryptKeyIndex='" + encryptKeyIndex + '\'' +
                ", dirServerConfigBean=" + dirServerConfigBean +
                ", caServerPwdConfig=" + mask(caServerPwdConfig) +
                ", kmConfigBean=" + kmConfigBean +
                ", xdjaKmConfigBean=" + xdjaKmConfigBean +
                ", caSoftServerPwdBean=" + mask(caSoftServerPwdBean) +
                ", kmsoftKeyPair=" + mask(kmsoftKeyPair) +
                ", ocsp=" + ocsp +
                ", ocspConfig=" + ocspConfig +
                ", certPolicy='" + certPolicy + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", archiveConfigBean=" + archiveConfigBean +
                '}';
    }
}

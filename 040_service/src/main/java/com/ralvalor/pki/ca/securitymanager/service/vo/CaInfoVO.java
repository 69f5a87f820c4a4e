/*
 * Carries one CA's state between the initialization and configuration code. It holds identity and
 * DN data, certificate fields and status codes, live key objects and the configuration beans for
 * PINs, directory, OCSP, key management and archive. It is a plain mutable holder: each shown
 * setter stores the reference it receives and each getter returns that same reference, with no
 * validation or copying. The coded values described on the fields, such as type, status and
 * isCurrent, are not enforced anywhere in this class. InitService.getCaInfo returns it, and its
 * toString hides secret-bearing fields while still printing the rest for logs.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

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

public class CaInfoVO implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after recompiling while field changes
     * remain compatible. Change it when they are not.
     */
    private static final long serialVersionUID = 1L;

    /**** CA信息 ****/

    /** caID **/
    private Long caId;

    /** 名称 **/
    private String name;

    /** 基础DN **/
    private String baseDn;

    /** ca类型 1-自身根CA， 2-二级CA **/
    private Integer type;

    /** 密钥算法 1-RSA；2-SM2 **/
    private Integer keyAlg;

    /** 证书ID **/
    private Long certId;

    /** 根证书签名私钥 **/
    private PrivateKey rootPrivateKey;

    /** CA密钥对 **/
    private KeyPair keyPair;

    /** 根证书 **/
    private X509Certificate caCert;

    /** 证书，DER **/
    private String cert;

    /** 证书链字节流，Base64 **/
    private String certChain;

    /** 序列号 **/
    private String sn;

    /** 签发者dn **/
    private String issue;

    /** 主题dn **/
    private String subject;

    /** 公钥算法 1-RSA；2-SM2 **/
    private Integer publicKeyAlg;

    /** 私钥长度 **/
    private Integer privateKeySize;

    /** 状态 1-使用中；2-撤销(已失效)；3-过期**/
    private Integer status;

    /** 是否使用的当前证书 1-当前使用中的证书；2-旧的CA用于证书更新 **/
    private Integer isCurrent;

    /** 旧证书中包含的新证书**/
    private String oldWithNewCert;

    /** 新证书中包含的旧证书 **/
    private String newWithOldCert;

    /** 基于内存的获取ca密码配置信息key **/
    private CaPwdBean caPwdBean;

    /**
     * true 添加目录服务器
     * false 不添加目录服务器
     */
    private boolean isOpenDir;

    /**
     * No accessor in this class reads or writes this field.
     */
    private boolean ladp;

    /** 目录服务器配置信息key **/
    private DirServerConfigBean dirServerConfigBean;

    /** 基于内存的获取caServer密码配置信息key **/
    private CaPwdBean caServerPwdConfig;

    /** 基于内存的密钥机 / 密钥管理服务系统配置信息key **/
    private KmConfigBean kmConfigBean;

    /** 基于密码服务的密钥机 配置信息key**/
    private XdjaKmConfigBean xdjaKmConfigBean;

    /** 基于内存的获取ca server RSA的密码配置信息key **/
    private CaSoftServerPwdBean caSoftServerPwdBean;

    /** 当前密钥机临时密钥对 **/
    private KeyPair kmsoftKeyPair;

    /**
     * true 添加ocsp服务
     * false 不添加ocsp
     */
    private boolean ocsp;

    /** ocsp参数配置信息的key**/
    private OcspConfigBean ocspConfig;

    /** 证书策略 **/
    private String certPolicy;

    /** 签名算法 **/
    private String signAlg;

    /** 基于内存中归档服务器的相关信息 **/
    private ArchiveConfigBean archiveConfigBean;

    /** 基于本地内存中保存加密密钥的pin码**/
    private String encryptKey;

    /** 基于本地内存中保存加密密钥的密钥在密码机的存储下标**/
    private String encryptKeyIndex;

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

    /**
     * Accepts any Integer, and nothing ties it to publicKeyAlg. The caller must set both
     * consistently, for example keyAlg 2 with publicKeyAlg 2 for SM2.
     */
    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * Returns the stored PrivateKey reference itself, so the caller shares the same key object as
     * this VO.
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

    /**
     * Holds the parsed certificate object, while cert keeps a string form; setting one does not
     * update the other.
     */
    public void setCaCert(X509Certificate caCert) {
        this.caCert = caCert;
    }

    public boolean isOcsp() {
        return ocsp;
    }

    /**
     * Defaults to false like isOpenDir, so a VO built without this call reports no OCSP service.
     */
    public void setOcsp(boolean ocsp) {
        this.ocsp = ocsp;
    }

    public String getSignAlg() {
        return signAlg;
    }

    /**
     * Free-form String; nothing checks it against keyAlg.
     */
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

    /**
     * No range check: a value such as 4 is stored even though only 1 to 3 are described.
     */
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

    /**
     * Stored as given with no Base64 check, so a malformed string is only found by whoever decodes
     * it.
     */
    public void setCertChain(String certChain) {
        this.certChain = certChain;
    }

    public String getOldWithNewCert() {
        return oldWithNewCert;
    }

    /**
     * Paired with newWithOldCert; the two are set separately and nothing checks that both are
     * present.
     */
    public void setOldWithNewCert(String oldWithNewCert) {
        this.oldWithNewCert = oldWithNewCert;
    }

    public String getNewWithOldCert() {
        return newWithOldCert;
    }

    public void setNewWithOldCert(String newWithOldCert) {
        this.newWithOldCert = newWithOldCert;
    }

    /**
     * Long here, while InitService.getCaInfo and queryAdminIsUnique take Integer ids.
     */
    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public String getCert() {
        return cert;
    }

    /**
     * Takes the certificate already as a String; no encoding is applied here.
     */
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

    /**
     * Independent of isOpenDir: a directory config can be stored while the flag is false.
     */
    public void setDirServerConfigBean(DirServerConfigBean dirServerConfigBean) {
        this.dirServerConfigBean = dirServerConfigBean;
    }

    public OcspConfigBean getOcspConfig() {
        return ocspConfig;
    }

    /**
     * Independent of the ocsp flag: a config can be stored while ocsp is false.
     */
    public void setOcspConfig(OcspConfigBean ocspConfig) {
        this.ocspConfig = ocspConfig;
    }

    public String getCertPolicy() {
        return certPolicy;
    }

    public void setCertPolicy(String certPolicy) {
        this.certPolicy = certPolicy;
    }

    /**
     * Same CaPwdBean type that CaServerPwdUtil builds from a key index and PIN in the HSM case;
     * caPwdBean is the separate CA PIN entry.
     */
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

    /**
     * Same bean type that CaServerPwdUtil fills with signing and encryption key paths in the
     * non-HSM case.
     */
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

    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Stores the whole pair, private half included, and toString masks it.
     */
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

    /**
     * Stored as a String, whereas the key index passed to CaServerPwdUtil and TomcatHttpsUtil is
     * an Integer, so convert when moving between them.
     */
    public String getEncryptKeyIndex() {
        return encryptKeyIndex;
    }

    public void setEncryptKeyIndex(String encryptKeyIndex) {
        this.encryptKeyIndex = encryptKeyIndex;
    }

    /**
     * JavaBeans introspection derives the property name openDir from this getter and setter pair,
     * not isOpenDir.
     */
    public boolean isOpenDir() {
        return isOpenDir;
    }

    public void setOpenDir(boolean openDir) {
        isOpenDir = openDir;
    }

    /**
     * Reveals only presence: mask(null) gives "null" and any object, even an empty bean, gives
     * "******", so length and content stay hidden.
     */
    private static String mask(Object value) {
        return value == null ? "null" : "******";
    }

    /**
     * Prints every field except ladp, encryptKey and encryptKeyIndex. Private keys, key pairs and
     * password beans are masked; certificate and other bean fields appear through their own toString.
     */
    @Override
    public String toString() {
        // String fields are quoted even when null, so a missing name prints as name='null' while a
        // missing caId prints as caId=null. A new secret field must go through mask or be left out
        // here.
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

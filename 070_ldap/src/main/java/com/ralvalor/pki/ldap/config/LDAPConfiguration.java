/*
 * Binds the ldap.server.* properties and turns them into the material the LDAP server works with:
 * CA certificate lists kept as ca.pem files built from p7b bundles, server certificates from PEM
 * files and keystores, key pairs from keystores, and HSM key entries. The setters only store paths
 * and settings; the getters read the disk on each call, so results reflect the files at that
 * moment. At startup getAllCAListFromPath yields one certificate list per CA directory, and
 * getCAToLDAPMap pairs each list with a verified server certificate and its key material.
 * updateCaCert later adds certificates to the matching ca.pem, and initInstance calls the
 * GMSSLPkiCryptoInit entry point chosen by the crypto type.
 */
package com.ralvalor.pki.ldap.config;

import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.ldap.X509Utils;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring fills this bean through its setters from properties under ldap.server, e.g.
 * ldap.server.crypto-type goes to setCryptoType.
 */
@Component
@ConfigurationProperties(prefix = "ldap.server")
public class LDAPConfiguration {

    private Logger logger = LoggerFactory.getLogger(LDAPConfiguration.class);

    /**
     * getCaPem treats this path as one directory holding ca.pem, while getCaPemPathByCaCerts
     * treats it as a parent holding one subdirectory per CA.
     */
    private String caCert;
    private String signCert;
    /**
     * Path of the keystores, always opened with the fixed store password "password" and read under
     * the alias "sign".
     */
    private String signKey;
    private int privateKeyIndex;
    private String privateKeyPassword;
    private String cryptoType;
    /**
     * Comma-separated HSM key entries, each expected as two parts joined by '-', the first an
     * integer key index; parsed by getPrivateKey and consumed in getCAToLDAPMap.
     */
    private String privateKey;

    private static final String EMPTY = "";

    public String getCryptoType() {
        // Lazily defaults an unset or empty type to YUNHSM and stores it, so later reads of the
        // field also see YUNHSM.
        if (StringUtils.isEmpty(cryptoType)) {
            cryptoType = "YUNHSM";
        }
        return cryptoType;
    }

    public void setCryptoType(String cryptoType) throws Exception {
        this.cryptoType = cryptoType;
        // Null or any value other than YUNHSM, PCIE or BC (case-insensitive) throws after the
        // field is already assigned; thrown during binding, this stops the bean from being
        // created.
        if (!"YUNHSM".equalsIgnoreCase(this.cryptoType)
                && !"PCIE".equalsIgnoreCase(this.cryptoType)
                && !"BC".equalsIgnoreCase(this.cryptoType)) {
            logger.error("请配置正确的签名验签方式");
            throw new Exception("请配置正确的签名验签方式");
        }
        logger.info("签名验签方式为 {}", this.cryptoType);
    }

    public int getPrivateKeyIndex() {
        return privateKeyIndex;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public void setPrivateKeyIndex(int privateKeyIndex) {
        this.privateKeyIndex = privateKeyIndex;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    public List<String> getPrivateKey() {
        // A fresh list is built on each call, so getCAToLDAPMap can remove used entries without
        // touching the field; "3-a,5-b" gives ["3-a", "5-b"], "1-a," gives one entry because split
        // drops trailing empties, and null or "" gives an empty list.
        List<String> privateKeys = new ArrayList<>();
        if (null != privateKey && !EMPTY.equals(privateKey)) {
            String[] indexPwd = privateKey.split(",");
            for (int i = 0; i < indexPwd.length; i++) {
                privateKeys.add(indexPwd[i]);
            }
            return privateKeys;
        }
        return privateKeys;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * 获取CA证书
     */
    public List<X509Certificate> getCaCerts() throws Exception {
        // The first call, with no ca.pem yet, builds ca.pem from the bundles under caCert and
        // returns the certificates read from the bundles, flattened from per-bundle lists; later
        // calls read only ca.pem, so bundles added afterwards are not seen here.
        String caPem = getCaPem();
        /**
         * 判断ca.pem文件是否存在，如果存在则认为已经转换过首次，直接从ca.pem读取
         */
        if (isCaPemExist()) {
            return X509Utils.getX509CertificateListFromFile(caPem);
        } else {
            X509Utils.convertP7BToCaPemJson(caCert, caPem);
            return X509Utils.convertNestListToList(X509Utils.getX509CertificateListFromAllP7B(caCert));
        }
    }

    public void setCaCert(String caCert) {
        this.caCert = caCert;
    }

    public String getCaCert() {
        return this.caCert;
    }

    /**
     * 获取ca.pem文件路径
     */
    public String getCaPem() {
        String name = "ca.pem";
        // For caCert "/etc/ca" this yields "/etc/ca/ca.pem"; no separator check is done, so a
        // trailing slash gives a double slash.
        return caCert + "/" + name;
    }

    /**
     * 判断ca证书文件是否存在
     */
    private boolean isCaPemExist() {
        String caPem = getCaPem();
        File file = new File(caPem);
        return file.exists();
    }

    /**
     * 将证书追加到ca.pem，ca.pem不存在时先由p7b生成
     *
     * @param certificate
     */
    public void updateCaCert(X509Certificate certificate) throws Exception {
        String caPem = getCaPem();
        if (!isCaPemExist()) {
            X509Utils.convertP7BToCaPemJson(caCert, caPem);
        }
        // Unlike the two-argument overload, the certificate is appended without checking whether
        // ca.pem already holds it, so repeated calls add it again.
        X509Utils.appendCertificateToPem(caPem, certificate);
    }

    /**
     * 当启动加载更新ca.pem
     *
     * @param certificate
     * @param caCerts
     * @throws Exception
     */
    public void updateCaCert(X509Certificate certificate, List<X509Certificate> caCerts) throws Exception {
        // Finds the per-CA subdirectory whose ca.pem holds every certificate of caCerts; that scan
        // may itself create or rewrite ca.pem files.
        String caPemPath = getCaPemPathByCaCerts(caCerts, caCert);
        /**
         * 通过ca.pem获取证书列表，如果不包含则加入
         */
        List<X509Certificate> pemCertList = X509Utils.getX509CertificateListFromFile(caPemPath);
        // contains relies on X509Certificate.equals, which compares encoded forms, so only a
        // byte-identical certificate counts as present.
        if (!pemCertList.contains(certificate)) {
            X509Utils.appendCertificateToPem(caPemPath, certificate);
        }
    }

    public X509Certificate getSignCert() throws Exception {
        // initInstance reads the field directly, without the YUNHSM default that getCryptoType
        // applies on the next line.
        initInstance();
        // Only YUNHSM with a password takes the PEM at signCert; every other case, including
        // YUNHSM without a password, reads the "sign" entry of the keystore at signKey.
        if (getCryptoType().equalsIgnoreCase("YUNHSM") && privateKeyPassword != null) {
            return X509Utils.getX509CertificateFromPEM(signCert);
        } else {
            String sign = "sign";
            KeyStore keyStore = X509Utils.readKeyStoreFromPath(signKey, "password".toCharArray());
            return (X509Certificate) GMSSLKeyStoreUtils.readCertificateFromKeyStore(keyStore, sign);
        }
    }

    /**
     * 获取所有服务器证书（pem、keystore）
     *
     * @return
     */
    public List<X509Certificate> getAllSignCert() throws Exception {
        List<X509Certificate> certificateList = new ArrayList<>();
        // The empty list created above is replaced by the PEM result; keystore certificates are
        // then appended, so PEM certificates come first.
        certificateList = X509Utils.getX509CertificateFromAllPEM(signCert);

        String sign = "sign";
        List<KeyStore> keyStores = X509Utils.readAllKeyStoreFromPath(signKey, "password".toCharArray());
        // A null or empty keystore list leaves only the PEM certificates.
        if (keyStores != null && keyStores.size() > 0) {
            for (int i=0; i < keyStores.size(); i++) {
                certificateList.add((X509Certificate) GMSSLKeyStoreUtils.readCertificateFromKeyStore(keyStores.get(i), sign));
            }
        }
        return certificateList;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public KeyPair getSignKey() throws Exception {
        String sign = "sign";
        // The private key and the certificate whose public key completes the pair both come from
        // the "sign" alias of the single keystore at signKey.
        KeyStore keyStore = X509Utils.readKeyStoreFromPath(signKey, "password".toCharArray());
        PrivateKey privateKey = GMSSLKeyStoreUtils.readPrivateKeyFromKeyStore(keyStore, "password".toCharArray(), sign);
        Certificate certificate = GMSSLKeyStoreUtils.readCertificateFromKeyStore(keyStore, sign);

        return new KeyPair(certificate.getPublicKey(), privateKey);
    }

    /**
     * 获取所有的KeyPair
     *
     * @return
     * @throws Exception
     */
    public List<KeyPair> getAllSignKey() throws Exception {
        List<KeyPair> keyPairList = new ArrayList<>();
        String sign = "sign";
        // Returns an empty list when no keystores are found; getCAToLDAPMap matches these pairs to
        // server certificates by public-key equality, not by position.
        List<KeyStore> keyStores = X509Utils.readAllKeyStoreFromPath(signKey, "password".toCharArray());
        if (keyStores != null && keyStores.size() > 0) {
            for (int i=0; i < keyStores.size(); i++) {
                PrivateKey privateKey = GMSSLKeyStoreUtils.readPrivateKeyFromKeyStore(keyStores.get(i), "password".toCharArray(), sign);
                Certificate certificate = GMSSLKeyStoreUtils.readCertificateFromKeyStore(keyStores.get(i), sign);
                KeyPair keyPair = new KeyPair(certificate.getPublicKey(), privateKey);
                keyPairList.add(keyPair);
            }
        }
        return keyPairList;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void initInstance() {
        // With YUNHSM, whether privateKeyPassword is set picks between the two HSM initialisers,
        // and only the password-less path catches and logs its exception; a null or unrecognised
        // type initialises nothing.
        if ("YUNHSM".equalsIgnoreCase(cryptoType)) {
            if (privateKeyPassword == null) {
                //使用Sanc密码机，没有导入证书
                try {
                    GMSSLPkiCryptoInit.getSancHsmInstance();
                } catch (Exception e) {
                    logger.error("获取Sanc hsm instance异常", e);
                }
            } else {
                GMSSLPkiCryptoInit.getXdjaYunHsmInstance();
            }
        }
        if ("PCIE".equalsIgnoreCase(cryptoType)) {
            GMSSLPkiCryptoInit.getPcieInstance();
        }
        if ("BC".equalsIgnoreCase(cryptoType)) {
            GMSSLPkiCryptoInit.getBCInstance();
        }
    }

    public void initInstance(String cryptoType) {
        // Same selection as initInstance() but for the given type, so a caller can set up a type
        // other than the configured one; privateKeyPassword still comes from the configuration.
        if ("YUNHSM".equalsIgnoreCase(cryptoType)) {
            if (privateKeyPassword == null) {
                //使用Sanc密码机，没有导入证书
                try {
                    GMSSLPkiCryptoInit.getSancHsmInstance();
                } catch (Exception e) {
                    logger.error("获取Sanc hsm instance异常", e);
                }
            } else {
                GMSSLPkiCryptoInit.getXdjaYunHsmInstance();
            }
        }
        if ("PCIE".equalsIgnoreCase(cryptoType)) {
            GMSSLPkiCryptoInit.getPcieInstance();
        }
        if ("BC".equalsIgnoreCase(cryptoType)) {
            GMSSLPkiCryptoInit.getBCInstance();
        }
    }

    /**
     * 在服务器启动时将以下映射初始化
     * CA证书-[ca证书, 服务器证书, KeyPair]
     * CA证书-[ca证书, 服务器证书, 私钥索引]
     *
     * @return
     */
    public Map<String, Object> getCAToLDAPMap(List<List<X509Certificate>> nestCaList) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("开始获取配置的CA证书-服务器证书-KeyPair或者私钥索引映射");
        }
        // Each stored value is a three-element list: the CA list, a server certificate verified
        // against it, and either its KeyPair or the split HSM key entry (a String[]) whose HSM
        // public key matches the certificate's.
        Map<String, Object> caLdapMap= new HashMap<>();
        List<List<X509Certificate>> caCertsList = nestCaList;
        // Server certificates, key pairs and key entries are working lists: matched items are
        // removed, so each can be attached to at most one CA list.
        List<X509Certificate> signCertList = getAllSignCert();
        List<KeyPair> keyPairs = getAllSignKey();
        List<String> privateKeys = getPrivateKey();
        for (int i=0; i < caCertsList.size();i++) {
            List<Object> tempCALDAPList = new ArrayList<>();
            List<X509Certificate> x509Certificates = caCertsList.get(i);
            tempCALDAPList.add(x509Certificates);
            // The map key is derived from the list's last certificate, so two lists ending in the
            // same certificate share a key and the later one overwrites the earlier.
            String keyStr = X509Utils.getKeyFromCertificate(x509Certificates.get(x509Certificates.size()-1));
            // The certificate at m only supplies the signature algorithm for the SM2 test; every
            // server certificate is verified against the whole list.
            for (int m = x509Certificates.size() - 1; m >= 0; m--) {
                X509Certificate x509Cert = x509Certificates.get(m);
                String signAlg = x509Cert.getSigAlgName();
                Iterator iterSignCert = signCertList.iterator();
                if (logger.isDebugEnabled()) {
                    logger.debug("获取服务器证书映射");
                }
                while (iterSignCert.hasNext()) {
                    X509Certificate serverCert = (X509Certificate)iterSignCert.next();
                    if (X509Utils.verifyCert(x509Certificates, serverCert)) {
                        // Marks where this server certificate goes, so the checks below can tell
                        // whether key material was attached after it.
                        int sizeBefore = tempCALDAPList.size();
                        tempCALDAPList.add(serverCert);
                        if (logger.isDebugEnabled()) {
                            logger.debug("获取KeyPair映射");
                        }
                        Iterator iterKeyPair = keyPairs.iterator();
                        while (iterKeyPair.hasNext()) {
                            KeyPair keyPair = (KeyPair)iterKeyPair.next();
                            // On a public-key match both the pair and the server certificate leave
                            // their lists, so no later CA list can claim them.
                            if (serverCert.getPublicKey().equals(keyPair.getPublic())) {
                                tempCALDAPList.add(keyPair);
                                iterKeyPair.remove();
                                iterSignCert.remove();
                                break;
                            }
                        }
                        // The HSM lookup runs only when no keystore pair matched, key entries
                        // remain, and the algorithm names of both the certificate at m and the
                        // server certificate contain "SM2".
                        if (tempCALDAPList.size() == sizeBefore + 1 && privateKeys != null && !privateKeys.isEmpty() && signAlg.contains("SM2") && serverCert.getSigAlgName().contains("SM2")) {
                            BCECPublicKey bcecPublicKeyFromCert = (BCECPublicKey)serverCert.getPublicKey();
                            if (logger.isDebugEnabled()) {
                                logger.debug("获取私钥索引映射");
                            }
                            Iterator iterPriKey = privateKeys.iterator();
                            while (iterPriKey.hasNext()) {
                                String privateKey = (String)iterPriKey.next();
                                // "7-x" splits into ["7", "x"] and uses HSM index 7, while "7" or
                                // "7-x-y" is dropped from the working list; a non-numeric index
                                // makes parseInt throw NumberFormatException out of this method.
                                String[] privateKeyArr = privateKey.split("-");
                                if (privateKeyArr.length != 2) {
                                    //非法密钥索引，忽略处理
                                    iterPriKey.remove();
                                    continue;
                                }
                                // Fetches the signing public key at that index on the SM2p256
                                // curve and compares it with the certificate's key.
                                BCECPublicKey bcecPublicKeyFromHsm = (BCECPublicKey)GMSSLECKeyUtils.getSignPublicKeyByYunhsm(Integer.parseInt(privateKeyArr[0]), GMSSLECUtils.SM2p256);
                                if (bcecPublicKeyFromCert.equals(bcecPublicKeyFromHsm)) {
                                    //移除已匹配的私钥索引和服务器证书
                                    tempCALDAPList.add(privateKeyArr);
                                    iterPriKey.remove();
                                    iterSignCert.remove();
                                    break;
                                }
                            }
                        }
                        // With neither a pair nor an HSM key attached, the server certificate is
                        // taken back out, restoring the list to its state before this candidate.
                        if (tempCALDAPList.size() == sizeBefore + 1) {
                            tempCALDAPList.remove(sizeBefore);
                        }
                    }
                }

                // Stored only when the list holds exactly the CA list, one certificate and its key
                // material, e.g. [[A, B], S, pair] under the key from B; the map keeps this same
                // list object, so anything added on later passes of the m loop also shows in the
                // stored value.
                if (tempCALDAPList.size() == 3) {
                    caLdapMap.put(keyStr, tempCALDAPList);
                }
            }
        }

        return caLdapMap;
    }

    /**
     * 获取配置路径下所有CA证书集合列表列表
     * @param path
     * @return
     * @throws Exception
     */
    public List<List<X509Certificate>> getAllCAListFromPath(String path) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("开始获取配置的CA证书链表");
        }
        // Each entry under path is treated as one CA directory; File.list returns null when path
        // is not a readable directory, and the loop then throws NullPointerException.
        String[] allCaFiles = new File(path).list();
        List<List<X509Certificate>> caCerts = new ArrayList<>();
        String p7bFilePath;
        String pemFilePath;
        /**
         * 获取到所有的ca全证书
         * 若非初次启动，在ca.pem中添加新增的ca证书
         */
        for(int i=0; i < allCaFiles.length; i++) {
            List<X509Certificate> singleCaCerts = new ArrayList<>();
            String singleCa = allCaFiles[i];
            String[] singleCaFiles = new File(path + "/" + singleCa).list();
            /*
             * 初次启动，path路径下不存在ca.pem文件
             */
            if (singleCaFiles.length == 1) {
                p7bFilePath = path + "/" + singleCa + "/" + singleCaFiles[0];
                pemFilePath = path + "/" + singleCa + "/" + "ca.pem";
                X509Utils.convertP7BToCaPemJson(p7bFilePath, pemFilePath);
                singleCaCerts = X509Utils.getX509CertificateListFromP7B(p7bFilePath);
            } else {
                pemFilePath = path + "/" + singleCa + "/" + "ca.pem";
                /**
                 * 获取上一次启动加载的CA证书
                 */
                List<X509Certificate> oldSingleCaCerts = X509Utils.getX509CertificateListFromFile(pemFilePath);
                List<X509Certificate> tempCertList = new ArrayList<>();
                for (int j = 0; j < singleCaFiles.length; j++) {
                    p7bFilePath = null;
                    // Reset per file, so ca.pem itself yields an empty list, which containsAll
                    // always accepts, and is skipped.
                    tempCertList = new ArrayList<>();
                    if (!"ca.pem".equalsIgnoreCase(singleCaFiles[j])) {
                        p7bFilePath = path + "/" + singleCa + "/" + singleCaFiles[j];
                        tempCertList = X509Utils.getX509CertificateListFromP7B(p7bFilePath);
                    }
                    // When any certificate of a bundle is missing from ca.pem, every certificate
                    // of that bundle is appended, including ones already there; ca.pem {R} with
                    // bundle {R, I} appends R and I.
                    if (!oldSingleCaCerts.containsAll(tempCertList)) {
                        for (int k = 0; k < tempCertList.size(); k++) {
                            /**
                             * 新加证书，添加至ca.pem
                             */
                            X509Utils.appendCertificateToPem(pemFilePath, tempCertList.get(k));
                        }
                    }
                }
                // Re-reads ca.pem so the returned list includes the certificates just appended.
                singleCaCerts = X509Utils.getX509CertificateListFromFile(pemFilePath);
            }
            // One inner list per CA directory, in File.list order, which the platform does not
            // guarantee to be sorted.
            caCerts.add(singleCaCerts);
        }
        return caCerts;
    }

    /**
     * 通过ca证书获取到CA文件夹ca.pem文件路径
     *
     * @param caCertList
     * @param path
     * @return
     * @throws Exception
     */
    private String getCaPemPathByCaCerts(List<X509Certificate> caCertList, String path) throws Exception {
        // Scans the subdirectories of path with the same first-run and update rules as
        // getAllCAListFromPath, so calling it can write ca.pem files.
        String[] allCaFiles = new File(path).list();
        String p7bFilePath;
        String pemFilePath = null;
        for (int i = 0; i < allCaFiles.length; i++) {
            List<X509Certificate> singleCaCerts = new ArrayList<>();
            String singleCa = allCaFiles[i];
            String[] singleCaFiles = new File(path + "/" + singleCa).list();
            /**
             * 初次启动，path路径下不存在ca.pem文件
             */
            if (singleCaFiles.length == 1) {
                p7bFilePath = path + "/" + singleCa + "/" + singleCaFiles[0];
                pemFilePath = path + "/" + singleCa + "/" + "ca.pem";
                X509Utils.convertP7BToCaPemJson(p7bFilePath, pemFilePath);
                singleCaCerts = X509Utils.getX509CertificateListFromP7B(p7bFilePath);
            } else {
                pemFilePath = path + "/" + singleCa + "/" + "ca.pem";
                /**
                 * 获取上一次启动加载的CA证书，存在则跳过
                 */
                List<X509Certificate> oldSingleCaCerts = X509Utils.getX509CertificateListFromFile(pemFilePath);
                List<X509Certificate> tempCertList = new ArrayList<>();
                for (int j = 0; j < singleCaFiles.length; j++) {
                    p7bFilePath = null;
                    tempCertList = new ArrayList<>();
                    if (!"ca.pem".equalsIgnoreCase(singleCaFiles[j])) {
                        p7bFilePath = path + "/" + singleCa + "/" + singleCaFiles[j];
                        tempCertList = X509Utils.getX509CertificateListFromP7B(p7bFilePath);
                    }
                    if (!oldSingleCaCerts.containsAll(tempCertList)) {
                        /**
                         * 新加证书，添加至ca.pem
                         */
                        X509Utils.convertP7BToCaPemJson(p7bFilePath, pemFilePath);
                    }
                }
                singleCaCerts = X509Utils.getX509CertificateListFromFile(pemFilePath);
            }
            // Returns the first directory, in File.list order, whose certificates contain all of
            // caCertList; an empty caCertList matches the first directory scanned.
            if (singleCaCerts.containsAll(caCertList)) {
                return pemFilePath;
            }
        }
        // Reached when no directory holds all the given certificates.
        return null;
    }
}

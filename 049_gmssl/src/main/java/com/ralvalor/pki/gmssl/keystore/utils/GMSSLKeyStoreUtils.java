/*
 * Builds, reads, prints and writes KeyStore objects for a server that holds a signing key and an
 * encryption key. Each generator starts from newKeyStore, which gives an empty, loaded store of
 * the requested type. Key entries get a chain built by chain, with the entry's own certificate
 * followed by the trust certificates, and trust stores get certificate entries named ca_0, ca_1
 * and so on. All file writes go through store, which first creates any missing parent directories.
 * PFX export copies entries into new PKCS12 stores through copyEntry, using one password both to
 * read each key and to protect it. getInstance sends JKS to the JDK's default provider and every
 * other type to BouncyCastle.
 */
package com.ralvalor.pki.gmssl.keystore.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 国密 SSL 密钥库工具：生成服务器密钥库（签名、加密两个密钥条目，证书链带上信任证书）和信任库，
 * 读取、保存密钥库及 PFX 文件。BKS、PKCS12 由 BC 提供，JKS 由 JDK 提供。
 */
public class GMSSLKeyStoreUtils {

    /**
     * Only printGMSSLKeyStore uses this logger.
     */
    private static Logger logger = LoggerFactory.getLogger(GMSSLKeyStoreUtils.class);

    private static final String KEYSTORE_TYPE_BKS = "BKS";

    private static final String KEYSTORE_TYPE_JKS = "JKS";

    private static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";

    static {
        // The provider is added only when it is absent, so it is never registered twice. It must
        // be present before any BouncyCastle-backed getInstance call in this class.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    // ---------------------------------------- 服务器密钥库 ----------------------------------------

    /**
     * 生成 BKS 格式的双证书密钥库
     */
    public static KeyStore generateGMSSLKeyStore(String password, X509Certificate trustCert,
                                                 String signAlias, PrivateKey signPrivateKey, X509Certificate signCert,
                                                 String encAlias, PrivateKey encPrivateKey, X509Certificate encCert) throws Exception {
        // BKS is the default type here, which makes this method behave the same as
        // generateGMSSLKeyStoreWithBKS.
        return generateGMSSLKeyStoreWithType(password, trustCert, signAlias, signPrivateKey, signCert,
                encAlias, encPrivateKey, encCert, KEYSTORE_TYPE_BKS);
    }

    public static KeyStore generateGMSSLKeyStoreWithBKS(String password, X509Certificate trustCert,
                                                        String signAlias, PrivateKey signPrivateKey, X509Certificate signCert,
                                                        String encAlias, PrivateKey encPrivateKey, X509Certificate encCert) throws Exception {
        return generateGMSSLKeyStoreWithType(password, trustCert, signAlias, signPrivateKey, signCert,
                encAlias, encPrivateKey, encCert, KEYSTORE_TYPE_BKS);
    }

    /**
     * 只有签名证书的 JKS 密钥库
     */
    public static KeyStore generateGMSSLKeyStoreWithJKS(String password, List<X509Certificate> trustCerts,
                                                        String signAlias, PrivateKey signPrivateKey, X509Certificate signCert) throws Exception {
        // Unlike the two-key variants, this store has no encryption entry, and every trust
        // certificate follows signCert in the chain.
        KeyStore keyStore = newKeyStore(KEYSTORE_TYPE_JKS);
        // password.toCharArray() throws NullPointerException if the password is null.
        keyStore.setKeyEntry(signAlias, signPrivateKey, password.toCharArray(), chain(signCert, trustCerts));
        return keyStore;
    }

    public static KeyStore generateGMSSLKeyStoreWithType(String password, X509Certificate trustCert,
                                                         String signAlias, PrivateKey signPrivateKey, X509Certificate signCert,
                                                         String encAlias, PrivateKey encPrivateKey, X509Certificate encCert,
                                                         String keyStoreType) throws Exception {
        // The single certificate is wrapped in a one-element list so both overloads share the same
        // chain-building code.
        return generateGMSSLKeyStoreWithType(password, Collections.singletonList(trustCert), signAlias, signPrivateKey,
                signCert, encAlias, encPrivateKey, encCert, keyStoreType);
    }

    /**
     * 签名、加密密钥条目使用同一口令，证书链为 [本证书, 信任证书...]
     */
    public static KeyStore generateGMSSLKeyStoreWithType(String password, List<X509Certificate> trustCerts,
                                                         String signAlias, PrivateKey signPrivateKey, X509Certificate signCert,
                                                         String encAlias, PrivateKey encPrivateKey, X509Certificate encCert,
                                                         String keyStoreType) throws Exception {
        KeyStore keyStore = newKeyStore(keyStoreType);
        // Both entries are protected with the same password. If signAlias equals encAlias, the
        // second setKeyEntry replaces the first, leaving only the encryption key.
        keyStore.setKeyEntry(signAlias, signPrivateKey, password.toCharArray(), chain(signCert, trustCerts));
        keyStore.setKeyEntry(encAlias, encPrivateKey, password.toCharArray(), chain(encCert, trustCerts));
        return keyStore;
    }

    // ---------------------------------------- 信任库 ----------------------------------------

    public static KeyStore generateGMSSLTrustStore(X509Certificate trustCert) throws Exception {
        return generateGMSSLTrustStoreWithType(trustCert, KEYSTORE_TYPE_BKS);
    }

    public static KeyStore generateGMSSLTrustStoreWithBKS(X509Certificate trustCert) throws Exception {
        return generateGMSSLTrustStoreWithType(trustCert, KEYSTORE_TYPE_BKS);
    }

    public static KeyStore generateGMSSLTrustStoreWithBKS(List<X509Certificate> trustCerts) throws Exception {
        return generateGMSSLTrustStoreWithType(trustCerts, KEYSTORE_TYPE_BKS);
    }

    public static KeyStore generateGMSSLTrustStoreWithJKS(List<X509Certificate> trustCerts) throws Exception {
        return generateGMSSLTrustStoreWithType(trustCerts, KEYSTORE_TYPE_JKS);
    }

    public static KeyStore generateGMSSLTrustStoreWithType(X509Certificate trustCert, String keyStoreType) throws Exception {
        return generateGMSSLTrustStoreWithType(Collections.singletonList(trustCert), keyStoreType);
    }

    /**
     * 信任证书按顺序以别名 ca_0、ca_1 ... 存入
     */
    private static KeyStore generateGMSSLTrustStoreWithType(List<X509Certificate> trustCerts, String keyStoreType) throws Exception {
        KeyStore keyStore = newKeyStore(keyStoreType);
        for (int i = 0; i < trustCerts.size(); i++) {
            // Aliases follow list order, so three certificates are stored as ca_0, ca_1 and ca_2.
            // Reordering the list renames the entries.
            keyStore.setCertificateEntry("ca_" + i, trustCerts.get(i));
        }
        return keyStore;
    }

    // ---------------------------------------- 读取 ----------------------------------------

    /**
     * 读取 BKS 密钥库文件；文件不存在时抛出 FileNotFoundException
     */
    public static KeyStore readKeyStoreFromPath(String path, char[] password) throws Exception {
        // try-with-resources closes the file even when load fails, for example on a wrong
        // password.
        try (InputStream in = new FileInputStream(path)) {
            // The type is always BKS, whatever the file contains. JKS or PKCS12 files should be
            // read with readKeyStoreFromBytes instead.
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE_BKS, BouncyCastleProvider.PROVIDER_NAME);
            keyStore.load(in, password);
            return keyStore;
        }
    }

    public static KeyStore readKeyStoreFromBytes(char[] password, String keyStoreType, byte[] keyStoreBytes) throws Exception {
        // The type goes through getInstance, so "jks" in any letter case selects the JDK
        // implementation.
        KeyStore keyStore = getInstance(keyStoreType);
        keyStore.load(new ByteArrayInputStream(keyStoreBytes), password);
        return keyStore;
    }

    public static Certificate readCertificateFromKeyStore(KeyStore keyStore, String alias) throws Exception {
        // Returns null when the alias does not exist.
        return keyStore.getCertificate(alias);
    }

    public static PrivateKey readPrivateKeyFromKeyStore(KeyStore keyStore, char[] password, String alias) throws Exception {
        // getKey returns null for a missing alias or a certificate-only entry, and that null
        // passes through the cast. A non-private key would make the cast throw ClassCastException.
        return (PrivateKey) keyStore.getKey(alias, password);
    }

    public static void printGMSSLKeyStore(KeyStore keyStore, String password) throws Exception {
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // The key is read only for key entries. Trust entries skip straight to the certificate
            // log.
            if (keyStore.isKeyEntry(alias)) {
                // The same password is used for every entry, so a key protected by a different
                // password throws and stops the listing.
                Key key = keyStore.getKey(alias, password.toCharArray());
                logger.info("keystore {} key entry {} algorithm {}", keyStore.getType(), alias,
                        key == null ? null : key.getAlgorithm());
            }
            Certificate certificate = keyStore.getCertificate(alias);
            // instanceof is also false for null, so an entry with no certificate logs nothing
            // here.
            if (certificate instanceof X509Certificate) {
                logger.info("keystore {} entry {} certificate {}", keyStore.getType(), alias,
                        ((X509Certificate) certificate).getSubjectX500Principal().getName());
            }
        }
    }

    // ---------------------------------------- 保存 ----------------------------------------

    /**
     * 保存为 path/name.keystore
     */
    public static void saveGMSSLKeyStore(KeyStore keyStore, String password, String path, String name) throws Exception {
        // ".keystore" is added to the file name, but the stored format is still the KeyStore's own
        // type.
        store(keyStore, password, new File(path, name + ".keystore"));
    }

    /**
     * 保存为 path/name，文件名与 tomcat server.xml 中引用的一致
     */
    public static void saveGMSSLBKSKeyStore(KeyStore keyStore, String password, String path, String name) throws Exception {
        // Unlike saveGMSSLKeyStore, no extension is added. BKS is not enforced, and the file gets
        // whatever type keyStore already has.
        store(keyStore, password, new File(path, name));
    }

    /**
     * 保存为 path/name，文件名与 tomcat server.xml 中引用的一致
     */
    public static void saveGMSSLJKSKeyStore(KeyStore keyStore, String password, String path, String name) throws Exception {
        // This behaves the same as saveGMSSLBKSKeyStore: the format comes from keyStore's type,
        // not from the method name.
        store(keyStore, password, new File(path, name));
    }

    public static void saveGMSSLKeyStoreFullName(KeyStore keyStore, String password, String fullName) throws Exception {
        // A relative fullName is resolved against the working directory. Missing parent
        // directories are created by store.
        store(keyStore, password, new File(fullName));
    }

    /**
     * 整个密钥库以 PKCS12 格式保存为 path/name.pfx
     */
    public static void saveGMSSLPfx(KeyStore keyStore, String password, String path, String name) throws Exception {
        KeyStore pfx = newKeyStore(KEYSTORE_TYPE_PKCS12);
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            // Both key entries and certificate entries are copied. The one password must unlock
            // every key entry in the source store.
            copyEntry(keyStore, pfx, aliases.nextElement(), password);
        }
        // The PKCS12 file is written with the same password that protects its keys.
        store(pfx, password, new File(path, name + ".pfx"));
    }

    /**
     * 每个密钥条目单独保存为 path/别名.pfx，如 sign.pfx、enc.pfx
     */
    public static void saveGMSSLPfx(KeyStore keyStore, String password, String path) throws Exception {
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // Certificate-only entries such as ca_0 get no file of their own. Trust certificates
            // still end up in each file through the key entry's copied chain.
            if (keyStore.isKeyEntry(alias)) {
                KeyStore pfx = newKeyStore(KEYSTORE_TYPE_PKCS12);
                copyEntry(keyStore, pfx, alias, password);
                // Each key alias gets a PKCS12 file with one entry. FileOutputStream overwrites
                // any existing file with the same name.
                store(pfx, password, new File(path, alias + ".pfx"));
            }
        }
    }

    private static void copyEntry(KeyStore from, KeyStore to, String alias, String password) throws Exception {
        if (from.isKeyEntry(alias)) {
            // The key is read and re-stored with the same password, and its full chain is copied
            // so the trust certificates come along.
            to.setKeyEntry(alias, from.getKey(alias, password.toCharArray()), password.toCharArray(),
                    from.getCertificateChain(alias));
        } else {
            to.setCertificateEntry(alias, from.getCertificate(alias));
        }
    }

    private static void store(KeyStore keyStore, String password, File file) throws Exception {
        // getParentFile() is null when the path has no directory part, as in new
        // File("a.keystore"). If mkdirs does not succeed, the FileOutputStream below throws
        // FileNotFoundException.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The stream is closed even when store throws.
            keyStore.store(out, password.toCharArray());
        }
    }

    /**
     * The leaf certificate comes first, then the trust certificates in list order. For example,
     * signCert with [root] gives [signCert, root].
     */
    private static Certificate[] chain(X509Certificate cert, List<X509Certificate> trustCerts) {
        List<Certificate> chain = new ArrayList<>();
        chain.add(cert);
        chain.addAll(trustCerts);
        return chain.toArray(new Certificate[0]);
    }

    private static KeyStore newKeyStore(String keyStoreType) throws Exception {
        KeyStore keyStore = getInstance(keyStoreType);
        // load(null, null) initialises an empty store. Without it, setKeyEntry and store throw
        // KeyStoreException because the store is uninitialised.
        keyStore.load(null, null);
        return keyStore;
    }

    private static KeyStore getInstance(String keyStoreType) throws Exception {
        // The match ignores case, so "jks" uses the JDK's default provider. Every other type,
        // including "bks" and "PKCS12", is requested from BouncyCastle.
        if (KEYSTORE_TYPE_JKS.equalsIgnoreCase(keyStoreType)) {
            return KeyStore.getInstance(KEYSTORE_TYPE_JKS);
        }
        return KeyStore.getInstance(keyStoreType, BouncyCastleProvider.PROVIDER_NAME);
    }
}

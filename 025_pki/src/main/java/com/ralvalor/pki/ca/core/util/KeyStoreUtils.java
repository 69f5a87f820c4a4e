/*
 * Writes a key store of trusted certificate entries only, in JKS or Bouncy Castle BKS format, to a
 * file. Both public methods create the store type and pass it to saveTrustStore. saveTrustStore
 * starts the store empty, adds each certificate under an index-numbered alias and stores it under
 * TRUST_STORE_PASSWORD.
 */
package com.ralvalor.pki.ca.core.util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 信任证书密钥库（公钥库）生成
 */
public class KeyStoreUtils {

    /**
     * 信任证书库口令
     */
    public static final String TRUST_STORE_PASSWORD = "123456";

    /**
     * Aliases are this prefix plus the list index, such as trust0 and trust1, so the order of
     * certs fixes the aliases.
     */
    private static final String TRUST_ALIAS_PREFIX = "trust";

    private KeyStoreUtils() {
    }

    /**
     * 生成JKS格式的信任证书库并保存到文件
     */
    public static void generateGMSSLTrustStoreWithJKS(List<X509Certificate> certs, String path) throws Exception {
        saveTrustStore(KeyStore.getInstance("JKS"), certs, path);
    }

    /**
     * 生成BKS格式的信任证书库并保存到文件
     */
    public static void generateGMSSLTrustStoreWithBKS(List<X509Certificate> certs, String path) throws Exception {
        // The BKS type comes from the Bouncy Castle provider, so the provider is registered if it
        // is missing and left alone if present.
        if (null == Security.getProvider(BouncyCastleProvider.PROVIDER_NAME)) {
            Security.addProvider(new BouncyCastleProvider());
        }
        saveTrustStore(KeyStore.getInstance("BKS", BouncyCastleProvider.PROVIDER_NAME), certs, path);
    }

    private static void saveTrustStore(KeyStore keyStore, List<X509Certificate> certs, String path) throws Exception {
        // load(null, null) initialises an empty store; without it setCertificateEntry throws
        // KeyStoreException.
        keyStore.load(null, null);
        for (int i = 0; i < certs.size(); i++) {
            keyStore.setCertificateEntry(TRUST_ALIAS_PREFIX + i, certs.get(i));
        }
        // FileOutputStream truncates any existing file at path before the store is written.
        try (OutputStream out = new FileOutputStream(path)) {
            keyStore.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
    }
}

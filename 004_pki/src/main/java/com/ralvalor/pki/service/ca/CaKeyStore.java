/*
 * Keeps CA private keys in one PKCS#12 file under the configured directory, with one password for
 * both the file and every entry. Each public method reloads the whole file, and setKey rewrites it
 * after adding an entry. The methods are synchronized so that concurrent read-modify-write cycles
 * on this bean cannot drop each other's entries.
 */
package com.ralvalor.pki.service.ca;

import com.ralvalor.pki.common.config.ConfigConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * CA签名私钥库（软算法）：配置目录下的 ca-keys.p12，别名为CA证书序列号，待导入证书的子CA密钥别名为 pending-算法
 */
@Component
public class CaKeyStore {

    private static final String FILE_NAME = "ca-keys.p12";

    public static final String PENDING_ALIAS = "pending-";

    @Value("${cams.ca.keystore.password}")
    private String password;

    public synchronized void setKey(String alias, PrivateKey key, X509Certificate[] chain) throws Exception {
        KeyStore keyStore = load();
        // setKeyEntry replaces any entry already under this alias, so a second pending key for one
        // algorithm overwrites the first.
        keyStore.setKeyEntry(alias, key, password.toCharArray(), chain);
        File file = file();
        // Creates the config directory on the first save, so the FileOutputStream below can open
        // the file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password.toCharArray());
        }
    }

    public synchronized PrivateKey getKey(String alias) throws Exception {
        // KeyStore.getKey returns null for an unknown alias, so callers get null rather than an
        // exception.
        return (PrivateKey) load().getKey(alias, password.toCharArray());
    }

    public synchronized Certificate getCertificate(String alias) throws Exception {
        return load().getCertificate(alias);
    }

    /**
     * 恢复出厂设置时删除全部CA密钥
     */
    public synchronized void clear() {
        File file = file();
        if (file.exists() && !file.delete()) {
            throw new IllegalStateException("删除CA密钥库失败:" + file);
        }
    }

    private KeyStore load() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
        File file = file();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, password.toCharArray());
            }
        } else {
            // With no file, for example after clear(), the store starts empty: getters return null
            // and the next setKey creates a new file.
            keyStore.load(null, null);
        }
        return keyStore;
    }

    private File file() {
        return new File(ConfigConstant.config_path, FILE_NAME);
    }
}

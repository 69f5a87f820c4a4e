/*
 * Builds SSLContext objects through the JSSE provider named by PROVIDER, from optional key and
 * trust stores, and loads the stores those contexts need. The static block registers Bouncy Castle
 * and that provider once per JVM, before any factory is requested. Every public factory funnels
 * into newInstance, where a null key store means no key managers and a null trust store means no
 * trust managers, which SSLContext.init replaces with defaults. The store helpers read a single
 * store, merge separate signing and encryption stores into one under aliases sign and enc, or turn
 * a PKCS7 certificate chain into a BKS trust store.
 */
package com.ralvalor.pki.gmssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.XDJAJsseProvider;

/**
 * GM-TLS 上下文：由密钥库/信任库构造客户端或服务端的 SSLContext，协议由 XDJAJSSE 提供者提供
 * （"GMSSLv1.1"、"GMSSLSDFYUNHSMv1.1"、"TLSv1.2" 等，见 GMSSLProtocol）。
 */
public class GMSSLContext {

    /**
     * Used for every KeyManagerFactory, TrustManagerFactory and SSLContext lookup; a name the
     * provider does not register makes getInstance throw NoSuchProviderException.
     */
    private static final String PROVIDER = "XDJAJSSE";

    static {
        // Lookups by name avoid adding a second instance when another class has already registered
        // the provider.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new XDJAJsseProvider());
        }
    }

    /**
     * Set once in the constructor and never replaced.
     */
    private final SSLContext sslContext;

    private GMSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * 客户端上下文：无客户端证书，信任 JVM 默认信任库
     *
     * @param protocol 协议名
     */
    public static GMSSLContext getClientInstance(String protocol) throws GMSSLException {
        // Both stores are null: no client certificate and default trust.
        return newInstance(null, null, null, protocol);
    }

    /**
     * 客户端上下文：信任库已加载，读取其中证书不需要口令
     *
     * @param password   信任库口令
     * @param trustStore 信任库
     * @param protocol   协议名
     */
    public static GMSSLContext getClientInstance(char[] password, KeyStore trustStore, String protocol)
            throws GMSSLException, IOException {
        return newInstance(null, null, trustStore, protocol);
    }

    /**
     * 客户端上下文（双向认证）
     *
     * @param keyStore   客户端密钥库，为 null 时不带客户端证书
     * @param password   客户端私钥口令
     * @param trustStore 信任库，为 null 时信任 JVM 默认信任库
     * @param protocol   协议名
     */
    public static GMSSLContext getClientInstance(KeyStore keyStore, char[] password, KeyStore trustStore,
                                                 String protocol) throws GMSSLException {
        return newInstance(keyStore, password, trustStore, protocol);
    }

    /**
     * 服务端上下文
     *
     * @param keyStore   服务端密钥库（签名、加密证书及私钥）
     * @param password   服务端私钥口令
     * @param trustStore 信任库（校验客户端证书），为 null 时信任 JVM 默认信任库
     * @param protocol   协议名
     */
    public static GMSSLContext getServerInstance(KeyStore keyStore, char[] password, KeyStore trustStore,
                                                 String protocol) throws GMSSLException {
        // The client and server factories build identical contexts; the role follows from how the
        // context's sockets or engines are used later.
        return newInstance(keyStore, password, trustStore, protocol);
    }

    private static GMSSLContext newInstance(KeyStore keyStore, char[] password, KeyStore trustStore, String protocol)
            throws GMSSLException {
        try {
            KeyManager[] keyManagers = null;
            if (keyStore != null) {
                // password unlocks the private keys in keyStore; a wrong one makes init throw, and
                // that is reported as GMSSLException.
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(Constants.KEY_MANAGER_FACTORY_NAME, PROVIDER);
                keyManagerFactory.init(keyStore, password);
                keyManagers = keyManagerFactory.getKeyManagers();
            }
            TrustManager[] trustManagers = null;
            if (trustStore != null) {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(Constants.KEY_MANAGER_FACTORY_NAME, PROVIDER);
                trustManagerFactory.init(trustStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            SSLContext sslContext = SSLContext.getInstance(protocol, PROVIDER);
            // The context gets a fresh SecureRandom; null manager arrays fall back to the
            // installed defaults.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return new GMSSLContext(sslContext);
        } catch (GeneralSecurityException e) {
            // Provider, algorithm and key errors all become one checked exception that carries the
            // protocol name.
            throw new GMSSLException("create " + protocol + " ssl context error", e);
        }
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public SSLSocketFactory getSocketFactory() {
        return sslContext.getSocketFactory();
    }

    /**
     * 由签名、加密两个密钥库合成一个密钥库（别名 sign、enc），类型、提供者、口令均以 "签名;加密" 给出，
     * 如 "PKCS12;PKCS12"。合成的密钥库取签名密钥库的类型与提供者，每个私钥保留其原口令。
     */
    public static KeyStore getKeystore(InputStream signIn, InputStream encIn, String types, String providers,
                                       String passwords) throws IOException {
        // Each of the three strings must split into at least two parts. String.split drops
        // trailing empty parts, so "BC;" yields one part and the encryption-side lookups throw
        // ArrayIndexOutOfBoundsException, which is not caught here.
        String[] type = types.split(";");
        String[] provider = providers.split(";");
        String[] password = passwords.split(";");
        try {
            KeyStore keyStore = newKeyStore(type[0], provider[0]);
            // Loading with null creates an empty store ready to receive entries.
            keyStore.load(null, null);
            // Each password[i] serves both as the source store's password and as the password of
            // its key entry.
            copyKeyEntry(load(signIn, type[0], provider[0], password[0]), password[0], keyStore, "sign");
            copyKeyEntry(load(encIn, type[1], provider[1], password[1]), password[1], keyStore, "enc");
            return keyStore;
        } catch (GeneralSecurityException e) {
            throw new IOException("generate sign and enc keystore error", e);
        }
    }

    /**
     * 读取密钥库文件；相对路径按 Tomcat 的规则以 catalina.base 为基准（未设置时为当前目录）
     */
    public static KeyStore getKeystore(String file, String type, String provider, String password) throws IOException {
        // try-with-resources closes the file; GeneralSecurityException is rethrown as IOException
        // naming the file.
        try (InputStream in = new FileInputStream(resolve(file))) {
            return load(in, type, provider, password);
        } catch (GeneralSecurityException e) {
            throw new IOException("read keystore " + file + " error", e);
        }
    }

    /**
     * 读取信任库；类型 PKCS7 时输入为证书链（p7b），其中证书作为信任证书放入新建的 BKS 信任库
     */
    public static KeyStore getTrustStore(InputStream in, String type, String provider, String password) throws IOException {
        try {
            if ("PKCS7".equalsIgnoreCase(type)) {
                // A blank provider selects the default X.509 factory.
                CertificateFactory certificateFactory = isBlank(provider) ? CertificateFactory.getInstance("X.509")
                        : CertificateFactory.getInstance("X.509", provider);
                // The BKS store always comes from the BC provider registered in the static block,
                // whatever provider was requested.
                KeyStore trustStore = KeyStore.getInstance("BKS", "BC");
                trustStore.load(null, null);
                int i = 0;
                for (Certificate certificate : certificateFactory.generateCertificates(in)) {
                    // Aliases run ca_0, ca_1, … in the order generateCertificates returns the
                    // certificates.
                    trustStore.setCertificateEntry("ca_" + i++, certificate);
                }
                return trustStore;
            }
            // Any other type is read as an ordinary store with password.
            return load(in, type, provider, password);
        } catch (GeneralSecurityException e) {
            throw new IOException("read trust store error", e);
        }
    }

    /**
     * 读取信任库文件，未配置文件时返回 null（信任 JVM 默认信任库）
     */
    public static KeyStore getTrustStore(String file, String type, String provider, String password) throws IOException {
        // A null file yields null, which newInstance turns into default trust.
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(resolve(file))) {
            return getTrustStore(in, type, provider, password);
        }
    }

    private static File resolve(String path) {
        File file = new File(path);
        String base = System.getProperty("catalina.base");
        // Absolute paths, or an unset catalina.base, leave the path as given, relative to the
        // working directory; with catalina.base=/srv, "conf/ks.p12" becomes /srv/conf/ks.p12.
        if (!file.isAbsolute() && base != null) {
            file = new File(base, path);
        }
        return file;
    }

    private static KeyStore load(InputStream in, String type, String provider, String password)
            throws IOException, GeneralSecurityException {
        KeyStore keyStore = newKeyStore(type, provider);
        // With a null password the store is loaded without an integrity check, for types that
        // allow that.
        keyStore.load(in, password == null ? null : password.toCharArray());
        return keyStore;
    }

    private static KeyStore newKeyStore(String type, String provider) throws GeneralSecurityException {
        return isBlank(provider) ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
    }

    private static void copyKeyEntry(KeyStore from, String password, KeyStore to, String alias)
            throws GeneralSecurityException {
        Enumeration<String> aliases = from.aliases();
        while (aliases.hasMoreElements()) {
            String name = aliases.nextElement();
            // getKey returns null for certificate-only entries, so those are skipped.
            Key key = from.getKey(name, password.toCharArray());
            if (key instanceof PrivateKey) {
                // The first private key found is copied with its chain under the fixed alias, and
                // the loop stops there.
                to.setKeyEntry(alias, key, password.toCharArray(), from.getCertificateChain(name));
                return;
            }
        }
        // A store holding no private key makes the whole merge fail.
        throw new GeneralSecurityException("no private key for " + alias);
    }

    private static boolean isBlank(String s) {
        // A whitespace-only string counts as blank.
        return s == null || s.trim().isEmpty();
    }

    /**
     * 构造 GM-TLS 上下文异常
     */
    public static class GMSSLException extends Exception {

        public GMSSLException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

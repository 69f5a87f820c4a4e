/*
 * Holds the settings for reaching a key server: address, port and, for each of the signing,
 * encryption and trust material, a stream plus type, provider and password. The twelve text fields
 * round-trip between toString, which saveConfig writes as key=value lines, and parseConfigStr,
 * which maps each line back onto its setter by reflection. getKeyStore and getTrustKeyStore drain
 * the stream fields into memory, replace each with a rewindable copy and pass separate copies on.
 * This lets one config open a connection and then be saved. A null stream falls back to the file
 * of that name under CONFIG_PATH, where saveConfig writes the streams.
 */
package com.ralvalor.pki.gmssl.hsm.init;

import com.ralvalor.pki.gmssl.GMSSLContext;
import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHSMConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class GMSSLHSMConfig {

    private String ip;
    private String port;
    private String keyStorePassword;

    /**
     * Stream fields are left out of equals, hashCode and toString; a caller's stream is consumed
     * by the first read and closed by getKeyStore or getTrustKeyStore.
     */
    private InputStream signStream;
    private String signType;
    private String signProvider;
    private String signPassword;

    private InputStream encStream;
    private String encPassword;
    private String encType;
    private String encProvider;

    private InputStream trustStream;
    private String trustType;
    private String trustProvider;
    private String trustPassword;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSignProvider() {
        return signProvider;
    }

    public void setSignProvider(String signProvider) {
        this.signProvider = signProvider;
    }

    public String getSignPassword() {
        return signPassword;
    }

    public void setSignPassword(String signPassword) {
        this.signPassword = signPassword;
    }

    public String getEncPassword() {
        return encPassword;
    }

    public void setEncPassword(String encPassword) {
        this.encPassword = encPassword;
    }

    public String getEncType() {
        return encType;
    }

    public void setEncType(String encType) {
        this.encType = encType;
    }

    public String getEncProvider() {
        return encProvider;
    }

    public void setEncProvider(String encProvider) {
        this.encProvider = encProvider;
    }

    public String getTrustType() {
        return trustType;
    }

    public void setTrustType(String trustType) {
        this.trustType = trustType;
    }

    public String getTrustProvider() {
        return trustProvider;
    }

    public void setTrustProvider(String trustProvider) {
        this.trustProvider = trustProvider;
    }

    public String getTrustPassword() {
        return trustPassword;
    }

    public void setTrustPassword(String trustPassword) {
        this.trustPassword = trustPassword;
    }

    public InputStream getSignStream() {
        return signStream;
    }

    public void setSignStream(InputStream signStream) {
        this.signStream = signStream;
    }

    public InputStream getEncStream() {
        return encStream;
    }

    public void setEncStream(InputStream encStream) {
        this.encStream = encStream;
    }

    public InputStream getTrustStream() {
        return trustStream;
    }

    public void setTrustStream(InputStream trustStream) {
        this.trustStream = trustStream;
    }

    /**
     * Can be called repeatedly, because after the first call the field holds a byte-array copy
     * positioned at the start.
     */
    public KeyStore getTrustKeyStore() throws IOException {
        if(trustStream == null) {
            trustStream = GMSSLFileUtils.getResourceAsStream(GMSSLHSMConstants.CONFIG_PATH + "trust.p7b");
        }
        ByteArrayOutputStream trustOut = new ByteArrayOutputStream();
        try {
            IOUtils.copy(trustStream, trustOut);
        } finally {
            trustStream.close();
        }
        // Two streams over the same bytes: the field keeps one unread for later calls and
        // saveConfig, while getTrustStore reads the other.
        trustStream = new ByteArrayInputStream(trustOut.toByteArray());
        ByteArrayInputStream trustIn = new ByteArrayInputStream(trustOut.toByteArray());
        return GMSSLContext.getTrustStore(trustIn, trustType, trustProvider, trustPassword);
    }

    /**
     * Builds one store from both containers, joining each pair of settings with a semicolon,
     * signing value first; with the values GMSSLHSMInit sets, the type argument is "PKCS12;PKCS12"
     * and the provider argument "BC;BC".
     */
    public KeyStore getKeyStore() throws IOException {
        if(signStream == null) {
            signStream = GMSSLFileUtils.getResourceAsStream(GMSSLHSMConstants.CONFIG_PATH + "sign.pfx");
        }
        if(encStream == null) {
            encStream = GMSSLFileUtils.getResourceAsStream(GMSSLHSMConstants.CONFIG_PATH + "enc.pfx");
        }
        ByteArrayOutputStream signOut = new ByteArrayOutputStream();
        try {
            IOUtils.copy(signStream, signOut);
        } finally {
            signStream.close();
        }
        signStream = new ByteArrayInputStream(signOut.toByteArray());
        ByteArrayInputStream signIn = new ByteArrayInputStream(signOut.toByteArray());

        ByteArrayOutputStream encOut = new ByteArrayOutputStream();
        try {
            IOUtils.copy(encStream, encOut);
        } finally {
            encStream.close();
        }
        encStream = new ByteArrayInputStream(encOut.toByteArray());
        ByteArrayInputStream encIn = new ByteArrayInputStream(encOut.toByteArray());

        return GMSSLContext.getKeystore(signIn, encIn,
                signType + ";" + encType,
                signProvider + ";" + encProvider,
                signPassword + ";" + encPassword);
    }

    /**
     * Only the twelve text fields count, so two configs whose streams hold different bytes can
     * still be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GMSSLHSMConfig that = (GMSSLHSMConfig) o;
        return Objects.equals(ip, that.ip) && Objects.equals(port, that.port) && Objects.equals(keyStorePassword, that.keyStorePassword) && Objects.equals(signType, that.signType) && Objects.equals(signProvider, that.signProvider) && Objects.equals(signPassword, that.signPassword) && Objects.equals(encPassword, that.encPassword) && Objects.equals(encType, that.encType) && Objects.equals(encProvider, that.encProvider) && Objects.equals(trustType, that.trustType) && Objects.equals(trustProvider, that.trustProvider) && Objects.equals(trustPassword, that.trustPassword);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, port, keyStorePassword, signType, signProvider, signPassword, encPassword, encType, encProvider, trustType, trustProvider, trustPassword);
    }

    @Override
    public String toString() {
        // Line order does not matter to parseConfigStr. Values are concatenated as they are, so a
        // null field is written as the text null.
        return "ip=" + ip + '\n' + "port=" + port + '\n' + "keyStorePassword=" + keyStorePassword + '\n' + "signType=" + signType + '\n' + "signProvider=" + signProvider + '\n' + "signPassword=" + signPassword + '\n' + "encPassword=" + encPassword + '\n' + "encType=" + encType + '\n' + "encProvider=" + encProvider + '\n' + "trustType=" + trustType + '\n' + "trustProvider=" + trustProvider + '\n' + "trustPassword=" + trustPassword;
    }

    /**
     * Writes the text settings, then each non-null stream under its fixed file name. Copying
     * starts at the stream's current position, so the whole content is saved only if the stream is
     * unread or was swapped for a copy by getKeyStore or getTrustKeyStore.
     * GMSSLHSMInit.initConfigFile ensures this by fetching from the server before saving.
     */
    public void saveConfig() throws IOException {
        // Both getBytes here and new String in parseConfig use the platform default charset, so
        // they agree when writing and reading on the same platform.
        byte[] context = toString().getBytes();
        GMSSLFileUtils.writeFile(GMSSLHSMConstants.CONFIG_FILE_PATH, context);

        if(signStream != null) {
            ByteArrayOutputStream signByteOut = new ByteArrayOutputStream();
            IOUtils.copy(signStream, signByteOut);
            signStream = new ByteArrayInputStream(signByteOut.toByteArray());
            GMSSLFileUtils.writeFile(GMSSLHSMConstants.CONFIG_PATH + "sign.pfx", signByteOut.toByteArray());
        }
        if(encStream != null) {
            ByteArrayOutputStream encByteOut = new ByteArrayOutputStream();
            IOUtils.copy(encStream, encByteOut);
            encStream = new ByteArrayInputStream(encByteOut.toByteArray());
            GMSSLFileUtils.writeFile(GMSSLHSMConstants.CONFIG_PATH + "enc.pfx", encByteOut.toByteArray());
        }
        if(trustStream != null) {
            ByteArrayOutputStream trustByteOut = new ByteArrayOutputStream();
            IOUtils.copy(trustStream, trustByteOut);
            trustStream = new ByteArrayInputStream(trustByteOut.toByteArray());
            GMSSLFileUtils.writeFile(GMSSLHSMConstants.CONFIG_PATH + "trust.p7b", trustByteOut.toByteArray());
        }

    }

    /**
     * The result's stream fields stay null, so getKeyStore and getTrustKeyStore read the saved
     * files.
     */
    public static GMSSLHSMConfig parseConfig(String configPath) throws IOException {
        byte[] context = GMSSLFileUtils.readAllBytes(configPath);
        String configStr = new String(context);
        return parseConfigStr(configStr);
    }

    public static GMSSLHSMConfig parseConfigStr(String configStr) throws IOException {
        // With fifteen declared fields, exactly twelve lines are required. A duplicate key
        // therefore implies a missing one, and the later line wins. A trailing newline adds no
        // element, because split drops trailing empty strings.
        String[] configs = configStr.split("\n");
        // one line per field, the three stream fields are not written
        if(configs.length != GMSSLHSMConfig.class.getDeclaredFields().length - 3) {
            throw new IOException("gmssl hsm config item count error: " + configs.length);
        }
        GMSSLHSMConfig hsmConfig = new GMSSLHSMConfig();
        Class<? extends GMSSLHSMConfig> configClass = hsmConfig.getClass();
        for (String config : configs) {
            // A value containing = yields more than two parts and is rejected below. split also
            // drops an empty last part, so "trustPassword=" becomes one element. Only that key may
            // be empty; it is the one GMSSLHSMInit sets to "". Any other empty value fails.
            String[] cc = config.split("=");
            if(cc.length == 1 && "trustPassword".equals(cc[0])) {
                String key = cc[0];
                cc = new String[] {key, ""};
            }
            if(cc.length != 2 || cc[0] == null || cc[0].isEmpty()) {
                throw new IOException("hsm config item error: " + config);
            }
            try {
                // The setter name is the key with its first letter capitalised, e.g. signType
                // calls setSignType. Only String setters match, so a stream key or an unknown key
                // ends as IOException.
                Method m = configClass.getDeclaredMethod("set" + cc[0].substring(0, 1).toUpperCase() + cc[0].substring(1), String.class);
                m.invoke(hsmConfig, cc[1]);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                throw new IOException("hsm config set value error: " + config, e);
            }
        }
        return hsmConfig;
    }

}

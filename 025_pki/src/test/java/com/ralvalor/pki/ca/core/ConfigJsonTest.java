/*
 * Exercises ConfigUtil and Config against a config.json in a JUnit temporary directory, reached
 * through a Spring environment whose config.path property points there. One test saves password
 * settings and reads them back, checking that a private key held in memory is neither written to
 * the file nor read back. One test checks that when directory and OCSP settings are saved twice,
 * the slave and network URLs stored first are kept, while the master and internal URLs take the
 * new values. One test checks that Config.getConfig reads a missing or unparsable file as null and
 * round-trips the init step.
 */
package com.ralvalor.pki.ca.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.common.ConfigUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

/**
 * config.json的读写：整体读出、改一项、整体写回
 */
class ConfigJsonTest {

    /**
     * JUnit creates a fresh temporary directory for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    private StandardEnvironment env() {
        StandardEnvironment env = new StandardEnvironment();
        // addFirst gives this source priority over system properties and environment variables.
        // ConfigUtil writes config.json into this directory, as the file read below shows.
        env.getPropertySources().addFirst(new MapPropertySource("test",
                Collections.<String, Object>singletonMap("config.path", dir.toString() + File.separator)));
        return env;
    }

    @Test
    void configRoundTripsThroughJsonFileAndKeepsKeysOutOfIt() throws Exception {
        StandardEnvironment env = env();
        // Each test starts from a reset configuration so earlier saves do not leak in.
        ConfigUtil.resetConfig(env);
        ConfigUtil.saveCaPwdConfig(env, new CaPwdBean(3, "pin"));
        CaSoftServerPwdBean serverPwd = new CaSoftServerPwdBean();
        serverPwd.setSignPrivateKeyPath("/ca/caServerSignCert.jks");
        // This key must stay in memory only; the assertions below require it to be absent both
        // from the reloaded Config and from the file.
        serverPwd.setSignPrivateKey(java.security.KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate());
        ConfigUtil.saveCaRSAServerPwdConfig(env, serverPwd);

        Config config = ConfigUtil.getConfigInfo(env);
        // After a reset and these saves, the init step reads 0, and verifySystemInitIsOK is false.
        assertEquals(0, config.getInitStep());
        assertEquals(Integer.valueOf(3), config.getCaPwdConfig().getKeyIndex());
        assertEquals("pin", config.getCaPwdConfig().getPrivateKeyPin());
        assertEquals("/ca/caServerSignCert.jks", config.getCaSoftServerPwdBean().getSignPrivateKeyPath());
        // 私钥只缓存在内存中，不写入配置文件
        assertNull(config.getCaSoftServerPwdBean().getSignPrivateKey());
        String json = new String(Files.readAllBytes(dir.resolve("config.json")), StandardCharsets.UTF_8);
        // The quote anchors the match to the JSON key signPrivateKey. The signPrivateKeyPath key,
        // which is written, is followed by "Path" and does not match.
        assertFalse(json.contains("signPrivateKey\""));
        assertFalse(ConfigUtil.verifySystemInitIsOK(env));
    }

    @Test
    void savingDirAndOcspConfigKeepsUrlsAlreadyConfigured() throws Exception {
        StandardEnvironment env = env();
        ConfigUtil.resetConfig(env);
        DirServerConfigBean dir1 = new DirServerConfigBean();
        dir1.setMasterURL("ldap://m1");
        dir1.setSlaveURL("ldap://s1");
        ConfigUtil.saveDirServerConfig(env, dir1);
        DirServerConfigBean dir2 = new DirServerConfigBean();
        dir2.setMasterURL("ldap://m2");
        dir2.setSlaveURL("ldap://s2");
        ConfigUtil.saveDirServerConfig(env, dir2);
        // The master URL takes the second value, while the slave URL keeps the first.
        assertEquals("ldap://m2", ConfigUtil.getDirServerConfig(env).getMasterURL());
        assertEquals("ldap://s1", ConfigUtil.getDirServerConfig(env).getSlaveURL());

        OcspConfigBean ocsp1 = new OcspConfigBean();
        ocsp1.setNetworkURL("http://ocsp-out");
        ConfigUtil.saveOcspConfig(env, ocsp1);
        OcspConfigBean ocsp2 = new OcspConfigBean();
        ocsp2.setNetworkURL("http://other");
        ocsp2.setInterURL("http://ocsp-in");
        ConfigUtil.saveOcspConfig(env, ocsp2);
        // The network URL already stored is kept, while the internal URL, set here for the first
        // time, is taken.
        assertEquals("http://ocsp-out", ConfigUtil.getOcspConfig(env).getNetworkURL());
        assertEquals("http://ocsp-in", ConfigUtil.getOcspConfig(env).getInterURL());
    }

    @Test
    void missingOrBrokenConfigFileReadsAsNull() throws Exception {
        // A missing file and unparsable JSON both read as null instead of throwing.
        assertNull(Config.getConfig(dir.resolve("absent.json").toString()));
        Files.write(dir.resolve("broken.json"), "{not json".getBytes(StandardCharsets.UTF_8));
        assertNull(Config.getConfig(dir.resolve("broken.json").toString()));
        Config config = new Config();
        config.setInitStep(12);
        Config.saveConfig(config, dir.resolve("done.json").toString());
        // Step 12 is saved and read back; the assertion only requires the loaded value to exceed
        // 11.
        assertTrue(Config.getConfig(dir.resolve("done.json").toString()).getInitStep() > 11);
    }
}

/*
 * Exercises YunhsmSdfSDK and GMSSLYunHsmUtils against one key index guarded by an access code. The
 * tests cover device signing with software verification, sealing a session key under the
 * encryption public key and reopening it, comparing a device MAC with Bouncy Castle's SM4 CBC-MAC
 * read back from captured log lines, and config handling. The @BeforeAll step creates the file
 * named by YUNHSMSDK_CONF before any test runs, and each test builds its own YunhsmSdfSDK.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCSignature;
import com.ralvalor.pki.gmssl.sdf.bean.SdfSymmetricKeyHandle;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLYunHsmUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.List;
import java.util.stream.Collectors;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * YunhsmSdfSDK on the YunHSM library stand-in (java.library.path and $YUNHSMSDK_CONF are set in
 * this module's pom): keys by index behind their access code.
 */
class YunhsmSdfSDKTest {

    /**
     * Key index for both the signing key and the encryption key; the export, sign and import calls
     * below all address this slot.
     */
    private static final int INDEX = 7;

    /**
     * Access code for INDEX; a different code such as "other" is expected to make internalSignECC
     * throw.
     */
    private static final byte[] PIN = "yunhsm-test".getBytes();

    @BeforeAll
    static void config() throws Exception {
        // If YUNHSMSDK_CONF is unset, getenv returns null and Paths.get throws, so every test in
        // the class fails at setup.
        Path config = Paths.get(System.getenv("YUNHSMSDK_CONF"));
        Files.createDirectories(config.getParent());
        // The existence check leaves an existing conf untouched, because createFile throws
        // FileAlreadyExistsException on a present file.
        if (!Files.exists(config)) {
            Files.createFile(config);
        }
    }

    @Test
    void signsAndOpensEnvelopesByKeyIndex() throws Exception {
        YunhsmSdfSDK sdk = new YunhsmSdfSDK();
        byte[] digest = new byte[32];
        new SecureRandom().nextBytes(digest);

        SdfECCPublicKey signKey = sdk.exportSignPublicKeyEcc(INDEX);
        // The digest is signed inside the device with the private key at INDEX and checked in
        // software against the exported sign key; externalVerifyECC reports failure by throwing,
        // so returning normally is the pass.
        SdfECCSignature signature = sdk.internalSignECC(INDEX, PIN, digest);
        sdk.externalVerifyECC(signKey, digest, signature);
        // A different 32-byte digest must not verify against the same signature.
        assertThrows(SdfSDKException.class, () -> sdk.externalVerifyECC(signKey, new byte[32], signature));
        assertThrows(SdfSDKException.class, () -> sdk.internalSignECC(INDEX, "other".getBytes(), digest));

        // The generated session key is wrapped under the encryption public key at INDEX; the
        // handle drives encryption, and getCipherKey is the wrapped form that importKeyWithIskEcc
        // unwraps later.
        SdfSymmetricKeyHandle envelope = sdk.generateKeyWithEpkEccKeyHandle(sdk.exportEncPublicKeyEcc(INDEX));
        // ECB takes no IV, hence null; the 32-byte digest is exactly two 16-byte SM4 blocks.
        byte[] cipher = sdk.encrypt(envelope.getHandle(), SdfAlgIdSymmetric.SGD_SM4_ECB, null, digest);
        // Destroying the first handle before the import shows that decryption depends only on the
        // unwrapped key.
        sdk.destroyKey(envelope.getHandle());
        long[] opened = sdk.importKeyWithIskEcc(INDEX, PIN, envelope.getCipherKey());
        // The round trip passes only if the unwrapped key equals the generated one.
        assertArrayEquals(digest, sdk.decrypt(opened, SdfAlgIdSymmetric.SGD_SM4_ECB, null, cipher));
        sdk.destroyKey(opened);
    }

    /**
     * calculateMac, as the demo's sm4mac runs it, logs key, data and MAC: the MAC is SM4 CBC-MAC
     */
    @Test
    void sm4MacEqualsCbcMac() throws Exception {
        // A ListAppender on the SDK's logger at DEBUG captures what calculateMac logs, so the key,
        // data and MAC it used can be read back afterwards.
        Logger logger = (Logger) LoggerFactory.getLogger(YunhsmSdfSDK.class);
        logger.setLevel(Level.DEBUG);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        new YunhsmSdfSDK().calculateMac(1);
        List<String> messages = appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());

        // The key and data are recovered from the log as hex and recomputed with Bouncy Castle.
        byte[] key = Hex.decode(value(messages, "sm4 mac key"));
        byte[] data = Hex.decode(value(messages, "sm4 mac data"));
        // A MAC size of 128 bits keeps the whole final SM4 block; with no padding object, Bouncy
        // Castle zero-fills a short last block.
        CBCBlockCipherMac mac = new CBCBlockCipherMac(new SM4Engine(), 128);
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] expected = new byte[mac.getMacSize()];
        mac.doFinal(expected, 0);
        // Hex.toHexString yields lowercase, so the logged MAC must be lowercase hex as well.
        assertEquals(Hex.toHexString(expected), value(messages, "sm4 mac"));
    }

    /**
     * A test run that keeps the certificates named in conf, one of them missing: it throws, and conf
     * is as it was, with no confBak left for the next run to overwrite
     */
    @Test
    void aFailedConfigTestRestoresConf(@TempDir Path dir) throws Exception {
        // testConnect receives dir as its base, and the conf lives at dir/conf/yunhsmsdk.conf.
        Path conf = Files.createDirectories(dir.resolve("conf")).resolve("yunhsmsdk.conf");
        String text = "{\"Certificate\":{\"SoftCert\":{\"SignatureCertificate\":{\"pin\":\"a\",\"file\":\"/x/sign.pfx\"},"
                + "\"EncryptCertificate\":{\"pin\":\"a\",\"file\":\"/x/enc.pfx\"}}},\"hsm\":{\"ip\":\"127.0.0.1\",\"port\":1},"
                + "\"ssl\":{\"CertificatePath\":\"/x/trust.p7b\"}}";
        Files.write(conf, text.getBytes());
        InputStream kept = null;
        // Null streams keep the certificate files named in conf, and those /x paths do not exist,
        // so the call must throw FileNotFoundException.
        assertThrows(FileNotFoundException.class,
                () -> GMSSLYunHsmUtils.testConnect(dir.toString(), "127.0.0.2", 2, "b", "b", kept, kept, kept));
        // Byte-for-byte equality proves conf was put back exactly.
        assertEquals(text, new String(Files.readAllBytes(conf)));
        assertFalse(Files.exists(dir.resolve("confBak")));
    }

    /**
     * A pin with a comma, braces, brackets and a backslash keeps its characters in the formatted conf
     */
    @Test
    void formattedConfKeepsThePin() {
        JSONObject conf = new JSONObject();
        conf.put("pin", "a,b{c}[d]\\");
        // formatJson rewrites the JSON text; parsing the result must give back the same pin,
        // escaped backslash included.
        assertEquals("a,b{c}[d]\\", JSONObject.parseObject(GMSSLYunHsmUtils.formatJson(conf.toString())).getString("pin"));
    }

    private static String value(List<String> messages, String name) {
        // Matching on name + " >> " keeps "sm4 mac" from matching "sm4 mac key >> …". The greedy
        // ".* : " removes everything up to the last " : ", so "sm4 mac >> hex len 16 : ab…"
        // becomes "ab…". findFirst().get() throws NoSuchElementException when no line matches.
        return messages.stream().filter(m -> m.startsWith(name + " >> ")).findFirst().get().replaceAll(".* : ", "");
    }
}

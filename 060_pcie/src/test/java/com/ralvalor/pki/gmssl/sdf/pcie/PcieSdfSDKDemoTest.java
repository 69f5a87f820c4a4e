/*
 * Drives PcieSdfSDKDemo.main and the PCIe connection pool, and checks results through the log
 * lines they write. A logback ListAppender is attached to the relevant loggers at DEBUG, so every
 * message is captured as formatted text. The tests then check that no ERROR was logged, look for
 * known success messages, and compare MAC values printed by the card with values recomputed in
 * software by Bouncy Castle. The last test checks that the pool will not lend again a connection
 * that was taken out before a reopen.
 */
package com.ralvalor.pki.gmssl.sdf.pcie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import com.ralvalor.pki.gmssl.sdf.pcie.pool.PcieConnection;
import com.ralvalor.pki.gmssl.sdf.pcie.pool.PcieConnectionProviderImpl;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * Runs the demo commands from main on the PCIe card stand-in and checks what the demo reports.
 */
class PcieSdfSDKDemoTest {

    @Test
    void demoCommandsRunOnTheCard() throws Exception {
        Path home = Files.createTempDirectory("pcie-home");
        Files.createDirectories(home.resolve("conf"));
        // The demo is pointed at a temporary catalina.home that holds conf/hsm.conf, so it reads
        // its configuration from this directory and not from the machine.
        Files.write(home.resolve("conf/hsm.conf"), "4-2-1".getBytes());
        System.setProperty("catalina.home", home.toString());

        Logger logger = (Logger) LoggerFactory.getLogger(PcieSdfSDKDemo.class.getName());
        logger.setLevel(Level.DEBUG);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);

        // The commands run one after another in one JVM, so every log event from all six lands in
        // the same appender list.
        for (String command : new String[]{"random", "gensm2key", "sm2sign", "sm2enc", "sm4enc", "sm3hash"}) {
            PcieSdfSDKDemo.main(new String[]{command});
        }

        // Any ERROR event fails the test, and the assertion message lists the formatted error
        // texts.
        List<String> errors = appender.list.stream().filter(e -> e.getLevel() == Level.ERROR)
                .map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
        assertTrue(errors.isEmpty(), errors.toString());
        List<String> messages = appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
        // Only the prefixes are checked, because the hex values that follow are random for each
        // run.
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("generateRandom out >> hex len 28 : ")));
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("SdfECCPublicKey getX   >> hex len 32 : ")));
        assertTrue(messages.contains("sm2Sign is success"));
        assertTrue(messages.contains("decrypt data is equals with plain data"));
        assertTrue(messages.contains("encrypt data is equals with expect cipher data"));
        assertTrue(messages.contains("expecteds data is equals with actuals data"));
    }

    @Test
    void macAndHmacOnTheCardEqualTheSoftwarePath() throws Exception {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        for (Class<?> type : new Class<?>[]{PcieSdfSDKDemo.class, PcieSdfSDK.class}) {
            Logger logger = (Logger) LoggerFactory.getLogger(type.getName());
            logger.setLevel(Level.DEBUG);
            logger.addAppender(appender);
        }
        PcieSdfSDKDemo.main(new String[]{"sm3hmac"});
        PcieSdfSDKDemo.main(new String[]{"sm4mac"});
        List<String> messages = appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());

        // The same 32-byte text is used as both HMAC key and data, so the SM3 HMAC is recomputed
        // in software and compared with the hex the card logged under "sdfSDK.sm3Hmac".
        byte[] text = "12345678123456781234567812345678".getBytes();
        assertEquals(Hex.toHexString(mac(new HMac(new SM3Digest()), text, text)), value(messages, "sdfSDK.sm3Hmac"));
        // Key and data for the SM4 MAC come from the log, since the demo draws them at random on
        // the card and only prints them.
        byte[] key = Hex.decode(value(messages, "sm4 mac key"));
        byte[] data = Hex.decode(value(messages, "sm4 mac data"));
        // CBCBlockCipherMac over SM4 with a 128-bit MAC size gives a 16-byte value, which must
        // equal the hex the card logged under "sm4 mac".
        assertEquals(Hex.toHexString(mac(new CBCBlockCipherMac(new SM4Engine(), 128), key, data)), value(messages, "sm4 mac"));
    }

    @Test
    void connectionLentBeforeReopenIsNotLentAgain() throws Exception {
        PcieConnectionProviderImpl pool = PcieConnectionProviderImpl.getInstance();
        PcieConnection before = pool.getConnection();
        // The reopen happens while before is still lent out, so before belongs to the device
        // opened earlier; after it is released, the next lent connection must carry a different
        // device handle.
        pool.reopen();
        pool.releaseConnection(before);
        PcieConnection after = pool.getConnection();
        pool.releaseConnection(after);
        assertNotEquals(before.getDev(), after.getDev());
    }

    private static byte[] mac(Mac mac, byte[] key, byte[] data) {
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    /**
     * The name is matched together with " >> ", so "sm4 mac" does not pick up "sm4 mac key". The
     * greedy ".* : " removes everything up to the last " : ", so "sm4 mac >> hex len 16 : ab01"
     * gives "ab01". get() throws when no message matches.
     */
    private static String value(List<String> messages, String name) {
        return messages.stream().filter(m -> m.startsWith(name + " >> ")).findFirst().get().replaceAll(".* : ", "");
    }
}

/*
 * Runs the MiniPcie demo programs against a real card and judges them by the Chinese and English
 * markers they print. captureOut redirects System.out to a UTF-8 buffer while a command runs and
 * gives back the text, so the assertions can match multi-byte markers.
 */
package com.ralvalor.pki.gmssl.minipcie.demo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MiniPcieDemoTest {

    @Test
    void demoCommandsRunOnTheCard() throws Exception {
        // Container 1's files are created before a key pair is generated into it.
        MiniPcieDemo.main(new String[]{"createFile", "1"});
        MiniPcieDemo.main(new String[]{"generateKeyPair", "1"});
        // "all" reads back the SM2 pair an earlier run left at 002a/002b
        MiniPcieDemo.writeKeyPair();

        String out = captureOut(() -> MiniPcieDemo.main(new String[]{"all"}));

        assertTrue(out.contains("SM2验签需求完成"));
        assertTrue(out.contains("获取设备信息需求完成"));
    }

    @Test
    void enumTwoOpensTheCardAndRunsSm1() throws Exception {
        String out = captureOut(() -> MiniPcieEnumTwo.main(new String[]{"2"}));

        // A lowercase "error" anywhere in the output fails the test, even if the "sm1 success"
        // marker is also printed.
        assertFalse(out.contains("error"));
        assertTrue(out.contains("sm1 success"));
    }

    /**
     * Like Runnable, but run() may throw checked exceptions, which lets the demo main methods be
     * passed in as lambdas.
     */
    interface Run {
        void run() throws Exception;
    }

    static String captureOut(Run run) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream encodes as UTF-8 and the buffer is decoded as UTF-8 below, so Chinese markers
        // round-trip regardless of the platform default charset.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            run.run();
        } finally {
            // Restored in finally, so a failing command does not leave later tests writing into
            // this buffer.
            System.setOut(stdout);
        }
        return out.toString("UTF-8");
    }
}

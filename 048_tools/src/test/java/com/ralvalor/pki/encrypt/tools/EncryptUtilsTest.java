/*
 * Checks that the ciphertext printed by EncryptUtils.encryptWithSM4 decrypts back to its input. It
 * captures standard output and decrypts with a key rebuilt independently of the tool.
 */
package com.ralvalor.pki.encrypt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;

class EncryptUtilsTest {

    @Test
    void printedCipherTextDecryptsBackToInput() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // An autoflush UTF-8 stream makes everything printed land in the buffer, and the finally
        // block restores the real System.out even if encryption throws.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            EncryptUtils.encryptWithSM4("db-password-123");
        } finally {
            System.setOut(out);
        }
        // trim drops the line break after the printed Base64 text.
        String printed = new String(captured.toByteArray(), StandardCharsets.UTF_8).trim();

        // the tool's key: first 6 and last 10 characters of Base64(SM3(secret))
        byte[] secret = "REPLACE_WITH_SECRET".getBytes();
        SM3Digest sm3 = new SM3Digest();
        sm3.update(secret, 0, secret.length);
        byte[] digest = new byte[sm3.getDigestSize()];
        sm3.doFinal(digest, 0);
        String b64 = Base64.toBase64String(digest);
        // SM3 yields 32 bytes, whose Base64 form has 44 characters. Taking 6 plus 10 of them gives
        // a 16-character key, that is 16 bytes, the SM4 key size.
        String key = b64.substring(0, 6) + b64.substring(b64.length() - 10);

        // ECB with PKCS5 padding, through the provider registered under the name BC.
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "SM4"));
        assertEquals("db-password-123", new String(cipher.doFinal(Base64.decode(printed))));
    }
}

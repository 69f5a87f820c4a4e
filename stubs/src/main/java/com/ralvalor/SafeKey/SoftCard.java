// Stand-in for the mini-PCIe (XKF) crypto card behind the com.ralvalor.SafeKey JNI library: one
// card whose files (keys, certificates) are kept by two-byte file id, guarded by a user PIN. As a
// real card keeps its files across power cycles, they are kept in the file card.properties (file
// id -> hex content) in the directory of the system property safekey.dir (default
// ${java.io.tmpdir}/safekey-card): read on first use, written again after each change. The PIN is
// the card's factory PIN, taken from the system property safekey.pin (default 111111). SM1 is not
// public, so this card runs SM4 wherever SM1 is asked for.
package com.ralvalor.SafeKey;

import com.ralvalor.pcie.SoftSdfCore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

public final class SoftCard {

    private static final SoftCard CARD = new SoftCard();

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] pin = System.getProperty("safekey.pin", "111111").getBytes();
    private final Path store = Paths.get(System.getProperty("safekey.dir",
            Paths.get(System.getProperty("java.io.tmpdir"), "safekey-card").toString()), "card.properties");

    private SoftCard() {
        if (Files.exists(store)) {
            Properties saved = SoftSdfCore.readProperties(store, "mini pcie card files");
            saved.stringPropertyNames().forEach(id -> files.put(id, Hex.decode(saved.getProperty(id))));
        }
    }

    public static SoftCard getCard() {
        return CARD;
    }

    public boolean checkPin(byte[] candidate) {
        return candidate != null && Arrays.equals(pin, candidate);
    }

    public byte[] random(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    public synchronized void write(byte[] fileId, byte[] content) {
        files.put(Hex.toHexString(fileId), content.clone());
        Properties saved = new Properties();
        files.forEach((id, bytes) -> saved.setProperty(id, Hex.toHexString(bytes)));
        SoftSdfCore.writeProperties(store, saved, "mini pcie card files");
    }

    /** @return the file content, or null when the file was never written. */
    public byte[] read(byte[] fileId) {
        byte[] content = files.get(Hex.toHexString(fileId));
        return content == null ? null : content.clone();
    }

    /**
     * Block cipher on whole 16-byte blocks, ECB when iv is null, else CBC. The SM1 and SM4
     * commands both come here (see the class comment).
     */
    public byte[] blockCipher(byte[] key, byte[] data, boolean encrypt, byte[] iv) {
        if (key == null || key.length != 16 || data.length % 16 != 0) {
            throw new IllegalArgumentException("key must be 16 bytes and data whole 16-byte blocks");
        }
        BlockCipher cipher = iv == null ? new SM4Engine() : new CBCBlockCipher(new SM4Engine());
        cipher.init(encrypt, iv == null ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[data.length];
        for (int off = 0; off < data.length; off += 16) {
            cipher.processBlock(data, off, out, off);
        }
        return out;
    }
}

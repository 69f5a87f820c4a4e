/*
 * Stands for a private key that stays inside the device. It carries only the key index and an
 * optional access password, and its encoding packs both so that a key store can save the reference
 * and return it. The password stays null when the key is built from the index alone.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import java.nio.ByteBuffer;
import java.security.PrivateKey;

/**
 * 密码设备内部私钥的引用：密钥索引和私钥访问口令
 */
public class SdfPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private int index;

    private byte[] password;

    public SdfPrivateKey(int index) {
        this.index = index;
    }

    public SdfPrivateKey(int index, String password) {
        // Uses the platform default charset, the same one getStringPassword decodes with.
        this(index, password == null ? null : password.getBytes());
    }

    public SdfPrivateKey(int index, byte[] password) {
        this.index = index;
        this.password = password;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getPassword() {
        return password;
    }

    public String getStringPassword() {
        return password == null ? null : new String(password);
    }

    @Override
    public String getAlgorithm() {
        return "SDF";
    }

    /**
     * 私钥在设备中：编码只是这个引用（索引 4 字节大端，其后为口令），密钥库（BKS）以 RAW 保存
     */
    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        // A null password encodes as the 4 index bytes alone. Index 1 with password "12345678"
        // gives 00 00 00 01 followed by the 8 password bytes, 12 bytes in all.
        byte[] pin = password == null ? new byte[0] : password;
        return ByteBuffer.allocate(4 + pin.length).putInt(index).put(pin).array();
    }
}

package com.ralvalor.pki.gmssl.crypto.sdf;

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
     * 私钥在设备中，没有编码
     */
    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}

/*
 * Asymmetric algorithm constants, each pairing the numeric identifier passed to device calls with
 * a display name equal to the constant's own name.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

/**
 * 非对称算法标识
 */
public enum SdfAlgIdAsymmetric {
    SGD_SM2_1(0x00020200, "SGD_SM2_1"),
    SGD_SM2_3(0x00020800, "SGD_SM2_3"),
    SGD_ECC_NISTP256(0x00040100, "SGD_ECC_NISTP256"),
    SGD_ECC_NISTP384(0x00040200, "SGD_ECC_NISTP384"),
    SGD_ECC_NISTP521(0x00040400, "SGD_ECC_NISTP521");

    private int id;

    private String name;

    SdfAlgIdAsymmetric(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Device code passes this value as the algId argument, e.g. PcieSdfSDK sends SGD_SM2_3's id
     * for SM2 encryption and decryption.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

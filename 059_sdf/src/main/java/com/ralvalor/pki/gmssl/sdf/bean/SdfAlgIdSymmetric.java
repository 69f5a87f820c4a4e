/*
 * Symmetric algorithm constants for SM1 and SM4 in ECB and CBC modes, each giving a numeric device
 * identifier and a name equal to its constant name.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

/**
 * 对称算法标识
 */
public enum SdfAlgIdSymmetric {
    SGD_SM1_ECB(0x00000101, "SGD_SM1_ECB"),
    SGD_SM1_CBC(0x00000102, "SGD_SM1_CBC"),
    SGD_SM4_ECB(0x00000401, "SGD_SM4_ECB"),
    SGD_SM4_CBC(0x00000402, "SGD_SM4_CBC");

    private int id;

    private String name;

    SdfAlgIdSymmetric(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

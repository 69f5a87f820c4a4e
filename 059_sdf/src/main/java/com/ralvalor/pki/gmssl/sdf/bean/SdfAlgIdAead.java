/*
 * Maps the one AEAD algorithm to its numeric device identifier and display name, which the two
 * getters read.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

/**
 * AEAD 算法标识
 */
public enum SdfAlgIdAead {
    SGD_AES_CCM_128(0x00001111, "SGD_AES_CCM_128");

    private int id;

    private String name;

    SdfAlgIdAead(int id, String name) {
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

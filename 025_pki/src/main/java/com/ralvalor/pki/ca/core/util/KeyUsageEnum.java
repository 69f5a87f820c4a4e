/*
 * Maps key-usage bit positions 0 to 8 to their bit-mask values, which are looked up by a linear
 * scan over position.
 */
package com.ralvalor.pki.ca.core.util;

public enum KeyUsageEnum {
    digitalSignature(0, 0x0080),// 0x0080
    nonRepudiation(1, 0x0040),// 0x0040
    keyEncipherment(2, 0x0020),// 0x0020
    dataEncipherment(3, 0x0010),// 0x0010
    keyAgreement(4, 0x0008),// 0x0008
    keyCertSign(5, 0x0004),// 0x0004
    cRLSign(6, 0x0002),
    encipherOnly(7, 0x0001),
    /**
     * The mask for decipherOnly sits in the high byte, so the masks span two bytes.
     */
    decipherOnly(8, 0x8000);
    public int key;
    public int value;

    private KeyUsageEnum(int key, int value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns -1 when no constant has the given position, for example 9.
     */
    public static int getKeyUsage(int key) {
        for (KeyUsageEnum keyUsage : KeyUsageEnum.values()) {
            if (keyUsage.key == key) {
                return keyUsage.value;
            }
        }

        return -1;
    }

    public static void main(String[] args) {
        System.out.println(getKeyUsage(0));
    }

}

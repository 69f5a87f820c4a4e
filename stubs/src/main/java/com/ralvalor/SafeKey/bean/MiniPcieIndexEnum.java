// Stand-in for the mini-PCIe (XKF) card SDK's container table: for each key container index, the
// file ids of its sign/encrypt public keys, private keys and certificates.
package com.ralvalor.SafeKey.bean;

import org.bouncycastle.util.encoders.Hex;

public enum MiniPcieIndexEnum {

    INDEX_1(1), INDEX_2(2), INDEX_3(3), INDEX_4(4);

    public final int index;
    public final byte[] signPublicKeyIndex;
    public final byte[] signPrivateIndex;
    public final byte[] encPublicKeyIndex;
    public final byte[] encPrivateIndex;
    public final byte[] signCertIndex;
    public final byte[] encCertIndex;

    MiniPcieIndexEnum(int index) {
        this.index = index;
        this.signPublicKeyIndex = fileId(index, 1);
        this.signPrivateIndex = fileId(index, 2);
        this.encPublicKeyIndex = fileId(index, 3);
        this.encPrivateIndex = fileId(index, 4);
        this.signCertIndex = fileId(index, 5);
        this.encCertIndex = fileId(index, 6);
    }

    private static byte[] fileId(int index, int slot) {
        return Hex.decode(String.format("%04x", 0x0100 + index * 0x10 + slot));
    }

    public static MiniPcieIndexEnum getInfoFromIndex(int index) {
        for (MiniPcieIndexEnum value : values()) {
            if (value.index == index) {
                return value;
            }
        }
        throw new IllegalArgumentException("mini pcie card has no key container " + index);
    }

    public byte[] getSignPublicKeyIndex() {
        return signPublicKeyIndex.clone();
    }

    public byte[] getSignPrivateIndex() {
        return signPrivateIndex.clone();
    }

    public byte[] getEncPublicKeyIndex() {
        return encPublicKeyIndex.clone();
    }

    public byte[] getEncPrivateIndex() {
        return encPrivateIndex.clone();
    }

    public byte[] getSignCertIndex() {
        return signCertIndex.clone();
    }

    public byte[] getEncCertIndex() {
        return encCertIndex.clone();
    }
}

/*
 * Holds an ECC private scalar; getInstanceFilterHead keeps only its trailing 32 bytes, using
 * SdfECCPublicKey's trimming rule.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

/**
 * ECC 私钥，k 为无符号大端私钥值
 */
public class SdfECCPrivateKey {

    private byte[] k;

    public SdfECCPrivateKey(byte[] k) {
        this.k = k;
    }

    /**
     * 设备结构中私钥头部补零（64 字节），去掉头部得到 32 字节私钥
     */
    public static SdfECCPrivateKey getInstanceFilterHead(byte[] k) {
        return new SdfECCPrivateKey(SdfECCPublicKey.filterHead(k));
    }

    public byte[] getK() {
        return k;
    }
}

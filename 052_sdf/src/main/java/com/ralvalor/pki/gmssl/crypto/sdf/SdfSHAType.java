/*
 * Ties each RSA signature choice to its algorithm name string from Constants, read through
 * getSigAlgName.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

/**
 * 密码设备 RSA 签名算法
 */
public enum SdfSHAType {
    SHA1_WITH_RSA(Constants.SHA1_WITH_RSA),
    SHA256_WITH_RSA(Constants.SHA256_WITH_RSA);

    private String sigAlgName;

    SdfSHAType(String sigAlgName) {
        this.sigAlgName = sigAlgName;
    }

    public String getSigAlgName() {
        return sigAlgName;
    }
}

package com.ralvalor.pki.gmssl.x509.utils.bean;

/**
 * <p>功能描述： 对称算法加解密时的用到的填充方式
 */
public enum SymmetricEncryptPaddingType {
    //不填充
    NoPadding,
    
    //PKCS5Padding
    PKCS5Padding,
    
    //PKCS7Padding
    PKCS7Padding,
    
    //SSL3Padding
    SSL3Padding;
}

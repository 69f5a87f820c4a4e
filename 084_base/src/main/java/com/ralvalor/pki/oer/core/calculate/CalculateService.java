package com.ralvalor.pki.oer.core.calculate;

import java.security.PrivateKey;

/**
 * 证书与安全消息构建中用到的摘要、签名、对称加密运算
 */
public interface CalculateService {

    /** SM3 摘要 */
    byte[] sm3Hash(byte[] data) throws Exception;

    /** SHA-256 摘要 */
    byte[] sha256Hash(byte[] data) throws Exception;

    /** 带用户ID的 SM2 签名，返回 DER 编码的签名值 */
    byte[] sm2SignWithUserId(PrivateKey privateKey, byte[] data) throws Exception;

    /** SM4 ECB 加密（PKCS7 填充） */
    byte[] sm4Encrypt(byte[] key, byte[] data) throws Exception;
}

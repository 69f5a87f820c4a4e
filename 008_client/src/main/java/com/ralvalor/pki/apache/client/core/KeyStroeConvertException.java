/*
 * Checked, message-only exception for a key store file that failed to load.
 */
package com.ralvalor.pki.apache.client.core;

/**
 * 密钥库文件读取（转换为 KeyStore）失败
 */
public class KeyStroeConvertException extends Exception {

    public KeyStroeConvertException(String message) {
        super(message);
    }
}

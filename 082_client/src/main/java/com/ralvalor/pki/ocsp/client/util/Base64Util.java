package com.ralvalor.pki.ocsp.client.util;

import java.util.Base64;

public class Base64Util {

    /**
     * Base64编码
     *
     * @param data      待编码数据
     * @param isChunked 是否按76个字符分行（MIME格式）
     * @return 编码结果
     */
    public static byte[] encode(byte[] data, boolean isChunked) {
        if (isChunked) {
            return Base64.getMimeEncoder().encode(data);
        }
        return Base64.getEncoder().encode(data);
    }
}

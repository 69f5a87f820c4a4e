/*
 * Moves whole bodies between streams and byte arrays, and closes the stream even when reading or
 * writing fails.
 */
package com.ralvalor.pki.gmssl.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 请求体/响应体读写，读写完毕后关闭流
 */
public class GMHttpsUtils {

    /**
     * Copies in 1024-byte chunks until read returns -1; an empty stream gives an empty array.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void writeBytes(OutputStream out, byte[] data) throws IOException {
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
    }
}

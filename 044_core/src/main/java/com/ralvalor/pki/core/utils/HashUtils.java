/*
 * Computes the MD5 of a file's contents as lowercase hex, streaming the file through Spring's
 * DigestUtils. The try-with-resources closes the stream even when reading fails.
 */
package com.ralvalor.pki.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.springframework.util.DigestUtils;

/**
 * 摘要工具
 */
public class HashUtils {

    private HashUtils() {
    }

    /**
     * 文件内容的MD5，十六进制小写
     */
    public static String md5(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return DigestUtils.md5DigestAsHex(in);
        }
    }
}

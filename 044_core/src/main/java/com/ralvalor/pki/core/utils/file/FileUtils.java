/*
 * Reads an entire file into memory as bytes; Files.readAllBytes throws IOException for a missing
 * or unreadable file.
 */
package com.ralvalor.pki.core.utils.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件读写
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * 以二进制读取整个文件
     */
    public static byte[] readByBinary(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }
}

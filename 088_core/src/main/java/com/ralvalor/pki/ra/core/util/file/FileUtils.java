/*
 * Reads and writes files as UTF-8 text or raw bytes. The text readers log and return null on a
 * missing path or a read error. The byte reader and the writers wrap IOException in
 * UncheckedIOException. deleteFile removes whole trees recursively and only logs failures.
 */
package com.ralvalor.pki.ra.core.util.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件读写工具（文本按UTF-8）
 */
public class FileUtils {

    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /**
     * 读取文本文件全部内容；文件不存在或读取失败时返回null
     */
    public static String read(String path) {
        File file = new File(path);
        // A directory also yields null, since only regular files pass this check.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error("读取文件异常:{}", path, e);
            return null;
        }
    }

    /**
     * 按行读取文本文件，各行去掉首尾空白后拼接（用于PEM/Base64内容）；文件不存在时返回null
     */
    public static String readByLines(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // Lines are trimmed and joined with no separator, e.g. " ab " and "cd" give
                // "abcd".
                sb.append(line.trim());
            }
            return sb.toString();
        } catch (IOException e) {
            logger.error("读取文件异常:{}", path, e);
            return null;
        }
    }

    /**
     * 读取二进制文件；读取失败时抛出 UncheckedIOException
     */
    public static byte[] readByBinary(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 读取文件字节并按UTF-8转为字符串；读取失败时抛出 UncheckedIOException
     */
    public static String readByBytes(String path) {
        return new String(readByBinary(path), StandardCharsets.UTF_8);
    }

    /**
     * 保存文本到文件（覆盖），父目录不存在时创建；写入失败时抛出 UncheckedIOException
     */
    public static void saveFile(String content, String path) {
        saveFile(content.getBytes(StandardCharsets.UTF_8), path);
    }

    /**
     * 保存字节到文件（覆盖），父目录不存在时创建；写入失败时抛出 UncheckedIOException
     */
    public static void saveFile(byte[] content, String path) {
        File file = new File(path);
        // Resolving to the absolute path gives a bare file name a parent directory to check.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the directory could not be made, the write
            // below fails with UncheckedIOException.
            parent.mkdirs();
        }
        try {
            // Files.write with no options creates the file or truncates an existing one.
            Files.write(file.toPath(), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 删除文件或目录（含其下所有文件）
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a regular file, so only directories recurse. Children go
        // first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A failed delete is logged, not thrown, so callers carry on.
        if (!file.delete()) {
            logger.warn("删除文件失败:{}", file.getAbsolutePath());
        }
    }
}

/*
 * Wraps commons-io file operations with the failure handling the backup code relies on. Reading
 * never throws and yields an empty string on any problem. Writing and directory creation turn
 * failures into RuntimeException. Copying skips a missing source, and deletion is quiet and
 * ignores null.
 */
package com.ralvalor.pki.backup.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 备份用文件工具
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * 读取文本文件，文件不存在或读取失败时返回空串
     */
    public static String read(String path) {
        File file = new File(path);
        // A missing path, a directory and a read error all return "", so callers cannot tell an
        // empty file from an absent one.
        if (!file.isFile()) {
            return "";
        }
        try {
            return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 写入文本文件，上级目录不存在时创建
     */
    public static void saveFile(String content, String path) {
        try {
            // writeStringToFile creates missing parent directories and replaces any existing
            // content.
            org.apache.commons.io.FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("保存文件失败：" + path, e);
        }
    }

    public static void mkdirs(String path) {
        File dir = new File(path);
        // An existing directory passes. A path that exists as a regular file fails both tests and
        // throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RuntimeException("创建目录失败：" + path);
        }
    }

    /**
     * 复制目录内容到目标目录（覆盖同名文件），源目录不存在时不做处理
     */
    public static void copyDir(String srcDir, String destDir) throws IOException {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            return;
        }
        org.apache.commons.io.FileUtils.copyDirectory(src, new File(destDir));
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(String path) {
        if (path != null) {
            // deleteQuietly removes directories recursively and swallows any failure.
            org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
        }
    }

    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            deleteFile(path);
        }
    }
}

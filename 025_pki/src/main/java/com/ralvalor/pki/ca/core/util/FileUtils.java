/*
 * Reads, writes, copies and deletes files by path string, builds in-memory zip archives, and
 * splits a SQL script into statements. Writers create missing parent directories first. read
 * returns null for a missing file, while readByBinary turns I/O failures into
 * UncheckedIOException. The two-argument buildZip puts a certificate request and its public key
 * under the fixed entry names declared here, through the map-based buildZip.
 */
package com.ralvalor.pki.ca.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件读写工具类
 */
public class FileUtils {

    /**
     * P10压缩包中证书请求文件名
     */
    public static final String P10_FILE_NAME = "certReq.p10";

    /**
     * P10压缩包中公钥文件名
     */
    public static final String PUBLIC_KEY_FILE_NAME = "publicKey.der";

    private FileUtils() {
    }

    /**
     * 以UTF-8读取文本文件，文件不存在时返回null
     */
    public static String read(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * 以UTF-8保存文本文件，上级目录不存在时创建
     */
    public static void save(String content, String path) throws IOException {
        // The text is encoded as UTF-8 and passed to saveFile, so the same directory creation
        // applies.
        saveFile(content.getBytes(StandardCharsets.UTF_8), path);
    }

    /**
     * 保存二进制文件，上级目录不存在时创建
     */
    public static void saveFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent, so the null check skips directory creation. If the
        // directory cannot be created, Files.write below throws.
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        // With no options, Files.write creates the file or truncates an existing one.
        Files.write(file.toPath(), data);
    }

    /**
     * 以二进制读取整个文件，读取失败时抛出UncheckedIOException
     */
    public static byte[] readByBinary(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void copy(String srcPath, String destPath) throws IOException {
        File dest = new File(destPath);
        if (null != dest.getParentFile() && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        // REPLACE_EXISTING overwrites an existing destination instead of failing.
        Files.copy(new File(srcPath).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean createFileDir(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    public static boolean deleteFileByPath(String path) {
        File file = new File(path);
        // Returns false both when the file is absent and when File.delete fails, for example on a
        // non-empty directory.
        return file.exists() && file.delete();
    }

    /**
     * 将多个文件打成zip包
     *
     * @param files 文件名与文件内容
     */
    public static byte[] buildZip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory, so toByteArray must
        // be called after this try block.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                // Entries are written in the map's iteration order; a null content value makes
                // write throw.
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * 将P10证书请求与其公钥打成zip包
     */
    public static byte[] buildZip(byte[] p10, byte[] publicKey) throws IOException {
        // LinkedHashMap keeps the request entry ahead of the public key entry in the archive.
        Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        files.put(P10_FILE_NAME, p10);
        files.put(PUBLIC_KEY_FILE_NAME, publicKey);
        return buildZip(files);
    }

    /**
     * 读取SQL文件中的语句：以分号结尾，忽略空行与"--"开头的注释行
     */
    public static List<String> getSqlsByFile(String path) throws IOException {
        List<String> sqls = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // A statement may span lines: each kept line is trimmed and joined with one space until a
        // line ends with a semicolon.
        for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            // Only whole-line "--" comments are skipped; a comment after code on the same line
            // stays in the statement.
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            sql.append(trimmed).append(' ');
            if (trimmed.endsWith(";")) {
                String statement = sql.toString().trim();
                // The final semicolon is cut off. The lines "select 1" and "from t;" build "select
                // 1 from t; ", which trims and cuts to "select 1 from t".
                sqls.add(statement.substring(0, statement.length() - 1));
                sql.setLength(0);
            }
        }
        // Text after the last semicolon is kept as a final statement without one.
        if (sql.toString().trim().length() > 0) {
            sqls.add(sql.toString().trim());
        }
        return sqls;
    }
}

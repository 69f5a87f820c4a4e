/*
 * Static helpers for reading, writing, copying and deleting files, mostly delegating to Commons IO
 * and java.nio. Two lookups resolve a name first on the class path and then as a filesystem path.
 * getResourceAsStream hands back an open stream for the caller to close. getResourceAsPath returns
 * a path and extracts resources behind non-file URLs, such as entries in a jar, into a temporary
 * file deleted at JVM exit.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;

/**
 * 文件读写、复制和删除
 */
public class GMSSLFileUtils {

    /**
     * 读取某个文件为 byte[]
     */
    public static byte[] readFileToByte(String path) throws IOException {
        return FileUtils.readFileToByteArray(new File(path));
    }

    public static byte[] readAllBytes(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    public static String fileToString(File file, String charsetName) throws IOException {
        return FileUtils.readFileToString(file, charsetName);
    }

    /**
     * 写入文件 path/fileName，目录不存在时创建
     */
    public static void writeFile(String path, String fileName, byte[] bytes) throws IOException {
        // fileName is appended after File.separator, and the delegate creates any missing
        // directories.
        writeFile(path + File.separator + fileName, bytes);
    }

    /**
     * 写入文件，上级目录不存在时创建
     */
    public static void writeFile(String filePath, byte[] bytes) throws IOException {
        // Commons IO creates missing parent directories and overwrites an existing file.
        FileUtils.writeByteArrayToFile(new File(filePath), bytes);
    }

    /**
     * 目录递归拷贝
     */
    public static void copyDir(String sourcePath, String bakPath) throws IOException {
        FileUtils.copyDirectory(new File(sourcePath), new File(bakPath));
    }

    /**
     * 文件的拷贝，目标存在时覆盖
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        FileUtils.copyFile(new File(oldPath), new File(newPath));
    }

    public static void copyFile(InputStream inputStream, String newPath) throws IOException {
        File target = new File(newPath);
        // getParentFile is null for a bare name, which then resolves against the working
        // directory. The mkdirs result is ignored, so a failure to create directories surfaces in
        // Files.copy.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try {
            // REPLACE_EXISTING overwrites a present target. The finally closes the caller's stream
            // even when copying fails, so the stream cannot be reused afterwards.
            Files.copy(inputStream, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            inputStream.close();
        }
    }

    /**
     * 删除文件夹及其内容，不存在或删除失败时返回 false
     */
    public static boolean deleteDirectory(String sPath) {
        File dir = new File(sPath);
        // Checking isDirectory first makes a missing path or a plain file return false instead of
        // being deleted.
        if (!dir.isDirectory()) {
            return false;
        }
        // deleteQuietly swallows errors and reports success as a boolean.
        return FileUtils.deleteQuietly(dir);
    }

    /**
     * 删除文件，不存在或删除失败时返回 false
     */
    public static boolean deleteFile(String sPath) {
        File file = new File(sPath);
        // isFile keeps directories from being deleted, and the short circuit skips delete for
        // anything that is not a regular file.
        return file.isFile() && file.delete();
    }

    /**
     * 先在类路径中查找，找不到时按文件路径打开
     */
    public static InputStream getResourceAsStream(String path) throws FileNotFoundException {
        // The class loader returns null when the resource is absent; the fallback throws
        // FileNotFoundException if no such file exists either.
        InputStream inputStream = GMSSLFileUtils.class.getClassLoader().getResourceAsStream(path);
        if (inputStream == null) {
            inputStream = new FileInputStream(path);
        }
        return inputStream;
    }

    /**
     * 类路径资源的文件路径，找不到时原样返回；资源在jar包内时先复制到临时文件
     */
    public static String getResourceAsPath(String path) throws URISyntaxException {
        URL url = GMSSLFileUtils.class.getClassLoader().getResource(path);
        if (url == null) {
            return path;
        }
        // A file: URL maps straight to a path, and toURI decodes escapes such as %20.
        if ("file".equals(url.getProtocol())) {
            return Paths.get(url.toURI()).toString();
        }
        try (InputStream in = url.openStream()) {
            // The original name is kept as the suffix, so "conf/a.pfx" becomes
            // "resource-<random>-a.pfx" and the extension survives.
            File temp = File.createTempFile("resource-", "-" + new File(path).getName());
            temp.deleteOnExit();
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return temp.getPath();
        } catch (IOException e) {
            // Wrapped unchecked because the method declares only URISyntaxException.
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Builds backup packages from directories and unpacks them again using java.util.zip. Both
 * compress methods feed the recursive add, which writes an entry ending in "/" for each folder and
 * streams each file, always joining entry names with "/". uncompressByCommand reads entries one
 * after another and recreates folders and files under a target directory, refusing any entry that
 * would resolve outside it.
 */
package com.ralvalor.pki.backup.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 备份包的压缩与解压
 */
public class ZipUtils {

    private ZipUtils() {
    }

    /**
     * 将多个目录压缩到一个zip，每个目录以自身目录名为根；不存在的目录跳过
     */
    public static void compress(List<String> dirs, String zipFile) throws IOException {
        // If two existing dirs share the same last name, their entry names would collide, and
        // ZipOutputStream rejects duplicate entries with a ZipException.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String dir : dirs) {
                File file = new File(dir);
                // exists() also lets a plain file through, which becomes a single entry named
                // after the file.
                if (file.exists()) {
                    add(out, file, file.getName());
                }
            }
        }
    }

    /**
     * 压缩一个目录
     *
     * @param keepDirName true时以目录名为根，否则目录内文件直接位于zip根下
     */
    public static void compress(String dir, String zipFile, boolean keepDirName) throws IOException {
        File file = new File(dir);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // Without keepDirName, a missing or unreadable dir gives null from listFiles and so
            // produces an empty zip. With keepDirName, add treats a missing dir as a file, and
            // opening it with FileInputStream fails.
            if (keepDirName) {
                add(out, file, file.getName());
            } else {
                File[] children = file.listFiles();
                for (File child : children == null ? Collections.<File>emptyList() : java.util.Arrays.asList(children)) {
                    add(out, child, child.getName());
                }
            }
        }
    }

    private static void add(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // The empty entry with a trailing slash records the folder itself, so empty folders
            // survive a round trip.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null for an unreadable folder, and then only its directory entry
            // is written.
            if (children != null) {
                for (File child : children) {
                    add(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            IOUtils.copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * 解压zip到目标目录（覆盖同名文件）
     */
    public static void uncompressByCommand(String zipFile, String targetDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(targetDir, entry.getName());
                // Canonical paths resolve ".." and existing symbolic links, so an entry named ../x
                // under /tmp/r resolves to /tmp/x and is rejected. Comparing against the base plus
                // a separator stops /tmp/r2/x from counting as inside /tmp/r.
                String basePath = new File(targetDir).getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.mkdirs(target.getPath());
                    continue;
                }
                // Parent folders are created first because a file entry can arrive without a
                // directory entry before it. FileOutputStream then overwrites any existing file,
                // and IOUtils.copy stops at the end of the current entry.
                FileUtils.mkdirs(target.getParent());
                try (OutputStream out = new FileOutputStream(target)) {
                    IOUtils.copy(in, out);
                }
            }
        }
    }
}

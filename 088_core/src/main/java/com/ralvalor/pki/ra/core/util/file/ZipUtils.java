/*
 * Builds ZIP archives from files on disk or from in-memory byte arrays, using java.util.zip or
 * Apache Commons Compress. createZipByFile and make turn a file or directory tree into an archive
 * held as a byte array. generateZipFile writes named byte buffers to a file on disk, and
 * generateZipByte does the same in memory. The doCompress overloads walk a file or directory and
 * hand each regular file to doZip, which streams it into one entry. Buffers arrive as maps with
 * the keys name, suffix and buffer, and each one becomes an entry named name.suffix.
 */
package com.ralvalor.pki.ra.core.util.file;

import com.ralvalor.pki.ra.core.exception.ServiceException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtils {

    protected static final Logger logger = LoggerFactory.getLogger(com.ralvalor.pki.core.utils.file.ZipUtils.class);

    /**
     * srcSource is a file or directory path; for a single file, fileName becomes its entry name.
     * The zip stream is closed before toByteArray so the archive's central directory is in
     * outputStream.
     */
    public static byte[] createZipByFile(String srcSource, String fileName) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(outputStream);
        File file = new File(srcSource);
        make(zip, file, fileName);
        IOUtils.closeQuietly(zip);
        return outputStream.toByteArray();
    }

    /**
     * Recurses into directories and names every nested file only by its own file name, so dir
     * matters only when the top-level call is on a plain file. Two files with the same name in
     * different subdirectories give a duplicate entry name, which ZipOutputStream rejects with a
     * ZipException.
     */
    public static void make(ZipOutputStream zip, File file, String dir) throws Exception {
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                make(zip, files[i], files[i].getName());
            }
        } else {
            BufferedInputStream bin = null;
            try {
                bin = new BufferedInputStream(new FileInputStream(file));
                ZipEntry entry = new ZipEntry(dir);
                zip.putNextEntry(entry);
                zip.write(FileUtils.readByBinary(file.getPath()));
                IOUtils.closeQuietly(bin);
                zip.flush();
                zip.closeEntry();
            }  catch (Exception e) {
                logger.error("生成zip文件异常", e);
                // Any failure is logged with its cause and replaced by a plain Exception carrying
                // only the message.
                throw new Exception("生成zip文件异常");
            } finally {
                try {
                    if (null != bin) {
                        bin.close();
                    }
                } catch (Exception e) {
                    logger.error("关闭文件流异常", e);
                }
            }
        }
    }

    /**
     * Creates the target file and any missing parent directories if the file is absent, then
     * writes one entry per map in list order.
     */
    public static void generateZipFile(List<Map<String, Object>> bytes, String strZipName) throws Exception {

        File desFile = new File(strZipName);
        if (!desFile.exists()) {
            File parentFile = desFile.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // If createNewFile reports that the file could not be created, the method stops before
            // opening the archive.
            if (!desFile.createNewFile()) {
                throw new Exception("创建文件异常");
            }
        }

        ZipArchiveOutputStream zous = new ZipArchiveOutputStream(desFile);

        if (zous instanceof ZipArchiveOutputStream) {
            // Entry names are encoded as GBK, so non-ASCII names are stored in that charset.
            zous.setEncoding("GBK");
        }

        try {
            // Zip64 extensions are written only when entry sizes or counts need them.
            zous.setUseZip64(Zip64Mode.AsNeeded);

            for (int i = 0; i < bytes.size(); i++) {
                String name = (String) bytes.get(i).get("name");
                String suffix = (String) bytes.get(i).get("suffix");
                byte[] by=(byte[]) bytes.get(i).get("buffer");

                // Example: name "report" and suffix "pdf" give the entry "report.pdf"; a missing
                // suffix gives "report.null" through string concatenation.
                String filename = name + "." + suffix;

                ArchiveEntry entry = new ZipArchiveEntry(filename);

                zous.putArchiveEntry(entry);
                zous.write(by);
                zous.closeArchiveEntry();
            }

        }  catch (Exception e) {
            logger.error("生成zip文件异常", e);
            throw new Exception("生成zip文件异常");
        } finally {
            try {
                if (null != zous) {
                    // Closing writes the central directory that completes the archive; a failure
                    // while closing is only logged.
                    zous.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常", e);
            }
        }
    }

    /**
     * Builds the archive in memory; any failure while adding entries is wrapped in a
     * ServiceException.
     */
    public static byte[] generateZipByte(List<Map<String, Object>> bytes) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(outputStream);
            for (int i = 0; i < bytes.size(); i++) {
                String name = (String) bytes.get(i).get("name");
                String suffix = (String) bytes.get(i).get("suffix");
                byte[] by=(byte[]) bytes.get(i).get("buffer");

                String filename = name + "." + suffix;
                new ZipArchiveEntry(filename);
                out.putNextEntry(new ZipEntry(name+"." +suffix));
                out.write(by);
                out.closeEntry();
                out.flush();
            }

        } catch (Exception e){
            throw new ServiceException(e);
        } finally{
            // Closing finishes the archive, which must happen before toByteArray reads the buffer.
            if(out!=null) out.close();
        }

        return outputStream.toByteArray();
    }

    public static void doCompress(String srcFile, String zipFile) throws Exception {
        doCompress(new File(srcFile), new File(zipFile));
    }

    /**
     * Creates or overwrites zipFile. Any failure is logged and replaced by a plain Exception with
     * a fixed message, and the stream is closed either way.
     */
    public static void doCompress(File srcFile,File zipFile) throws Exception {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            doCompress(srcFile, out);
        } catch (Exception e) {
            logger.error("文件压缩异常", e);
            throw new Exception("文件压缩异常");
        } finally{
            if(out!=null) out.close();
        }
    }

    public static void doCompress(File file, ZipOutputStream out) throws IOException {
        // An empty dir puts a top-level plain file at the archive root.
        doCompress(file, out, "");
    }

    /**
     * Example: dir "batch" and file a.cer give the entry "batch/a.cer"; an empty dir gives
     * "a.cer".
     */
    public static void doZip(File inFile, ZipOutputStream out, String dir) throws IOException {
        String entryName = null;
        if (!"".equals(dir)) {
            entryName = dir + "/" + inFile.getName();
        } else {
            entryName = inFile.getName();
        }
        ZipEntry entry = new ZipEntry(entryName);
        out.putNextEntry(entry);

        int len = 0;
        // The file is copied in 1024-byte chunks rather than loaded whole; read returns -1 at end
        // of file, which ends the loop.
        byte[] buffer = new byte[1024];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(inFile);
            while ((len = fis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                out.flush();
            }
            out.closeEntry();
        } catch (Exception e) {
            // Read failures are wrapped in an unchecked exception; the input stream is closed in
            // every case.
            throw new RuntimeException("读取文件二进制内容异常", e);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Directories add no entry of their own, so empty directories produce nothing. Each child is
     * compressed with dir set to this directory's name only. Example: compressing root holding
     * a.txt and sub/b.txt gives the entries root/a.txt and sub/b.txt.
     */
    public static void doCompress(File inFile, ZipOutputStream out, String dir) throws IOException {
        if (inFile.isDirectory()) {
            File[] files = inFile.listFiles();

            if (files != null && files.length > 0) {
                for (File file : files) {
                    String name = inFile.getName();
                    doCompress(file, out, name);
                }
            }
        } else {
            doZip(inFile, out, dir);
        }
    }


    /**
     * Compresses one fixed directory into a fixed archive path and logs any failure instead of
     * rethrowing it.
     */
    public static void main(String[] args) {
        try {
            doCompress("D:\\home\\example\\conf\\ra\\user_cert\\userCertBatch" ,"C:\\userCert\\fileName\\userCertBatch.zip");
        } catch (Exception e) {
            logger.error("生成zip字节异常", e);
        }
    }

}

/*
 * Packs files or in-memory byte arrays into zip archives, returned as a byte array or written as a
 * file on disk. createZipByFile and make use java.util.zip and recurse through directories.
 * generateZipFile and generateZipByte each take a list of maps with the keys name, suffix and
 * buffer, and name each entry name.suffix. generateZipFile uses Commons Compress so it can set a
 * GBK name encoding and Zip64, while generateZipByte builds the archive in memory.
 */
package com.ralvalor.pki.ca.core.util;

import com.ralvalor.pki.ca.core.exception.ServiceException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * @Description ZIP格式文件压缩工具
 */
public class ZipUtils {

    private static Logger logger = LoggerFactory.getLogger(ZipUtils.class);

    /**
     * 压缩源文件到zip
     *
     * @param srcSource 源文件
     * @param fileName  压缩后的名字
     * @return
     * @throws Exception
     */
    public static byte[] createZipByFile(String srcSource, String fileName) throws Exception {
        // For a single file, fileName becomes its entry name; for a directory it is not used, and
        // each file keeps its own name.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        //创建zip
        ZipOutputStream zip = new ZipOutputStream(outputStream);
        //创建文件
        File file = new File(srcSource);
        // The zip is closed here after make has written every file. The bytes are taken only after the
        // close, so the archive is complete.
        make(zip, file, fileName);
        IOUtils.closeQuietly(zip);
        return outputStream.toByteArray();
    }

    /**
     * Directories add no entry of their own; each child is zipped under its bare name, so
     * sub/a.txt inside the source directory is stored as a.txt and nested paths are flattened.
     */
    public static void make(ZipOutputStream zip, File file, String dir) throws Exception {
        //判断是否为目录
        if (file.isDirectory()) {
            //获取文件列表
            File[] files = file.listFiles();
            //循环递归调用
            for (int i = 0; i < files.length; i++) {
                make(zip, files[i], files[i].getName());
            }
        } else {
            BufferedInputStream bis = null;
            try {
                //文件输入流
                bis = new BufferedInputStream(new FileInputStream(file));
                //将文件写入zip内，即将文件进行打包
                ZipEntry entry = new ZipEntry(dir);
                zip.putNextEntry(entry);

                // The whole file is read into memory as one array and written as the body of the
                // entry.
                zip.write(FileUtils.readByBinary(file.getPath()));
            } finally {
                // The entry is closed in finally, so it is closed even when reading the file
                // fails.
                IOUtils.closeQuietly(bis);
                zip.flush();
                zip.closeEntry();
            }
        }
    }

    public static void generateZipFile(List<Map<String, Object>> bytes, String strZipName) throws Exception {
        ZipOutputStream out = null;
        File desFile = new File(strZipName);
        // 判断文件是否存在，不存在则创建
        if (!desFile.exists()) {
            // Missing parent directories and the file itself are created first; failures there are
            // only logged, and the constructor below then opens the file for writing.
            if(desFile.getParentFile() != null && !desFile.getParentFile().mkdirs()){
                logger.error("创建父文件异常", new Exception("创建父文件异常"));
            }

            if(!desFile.createNewFile()){
                logger.error("创建文件异常", new Exception("创建文件异常"));
            }
        }
        ZipArchiveOutputStream zous = new ZipArchiveOutputStream(desFile);
        if (zous instanceof ZipArchiveOutputStream) {
            // GBK is the charset used to encode entry names inside the archive.
            zous.setEncoding("GBK");
        }
        try {
            // AsNeeded adds Zip64 records only for entries or archives beyond the classic zip size
            // limits.
            zous.setUseZip64(Zip64Mode.AsNeeded);
            for (int i = 0; i < bytes.size(); i++) {
                String name = (String)bytes.get(i).get("name");
                String suffix = (String)bytes.get(i).get("suffix");
                byte[] by = (byte[])bytes.get(i).get("buffer");
                // A map with name signCert and suffix cer gives the entry signCert.cer; a missing
                // key appears in the name as the text null.
                String filename=name+"."+suffix;//要压缩的文件名称
                //设置每个被压缩的文件名
                ArchiveEntry entry = new ZipArchiveEntry(filename);
                //放入到zip包内
                zous.putArchiveEntry(entry);
                zous.write(by);
                zous.closeArchiveEntry();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            throw e;
        }finally {
            // Closing writes the central directory, and it runs even after a failure, so the file
            // handle is released.
            zous.close();
        }
    }

    public static byte[] generateZipByte(List<Map<String,Object>> bytes) throws Exception {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ZipOutputStream out = null;
        // Entries are written in list order; any failure, such as a map without a buffer, is
        // wrapped in ServiceException.
        try {
            out = new ZipOutputStream(outputStream);
            for (int i = 0; i < bytes.size(); i++) {
                String name = (String)bytes.get(i).get("name");
                String suffix = (String)bytes.get(i).get("suffix");
                byte[] by = (byte[])bytes.get(i).get("buffer");

                String filename=name+"."+suffix;//要压缩的文件名称
                new ZipArchiveEntry(filename);

                out.putNextEntry(new ZipEntry(name+"."+suffix));
                out.write(by);
                out.closeEntry();
                out.flush();
            }
        } catch (Exception e) {
            throw new ServiceException(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // The bytes are read after the finally block has closed the stream, so the returned
        // archive is complete.
        return outputStream.toByteArray();
    }

    /**
     * Builds two certificate entries from files on a local drive and zips them in memory; the
     * resulting bytes are discarded, and any error is logged.
     */
    public static void main(String[] args) {
        List<Map<String,Object>> list = new ArrayList<>();
        Map<String,Object> signMap = new HashMap<>();
        signMap.put("name","signCert");
        signMap.put("suffix","cer");
        byte[] signByte = FileUtils.readByBinary("E:\\home\\userCert\\issue\\20190424104107638\\sign.cer");
        signMap.put("buffer",signByte);
        list.add(signMap);

        Map<String,Object> encMap = new HashMap<>();
        encMap.put("name","encCert");
        encMap.put("suffix","cer");
        byte[] encByte = FileUtils.readByBinary("E:\\home\\userCert\\issue\\20190424104107638\\enc.cer");
        encMap.put("buffer",encByte);
        list.add(encMap);

        try {
            ZipUtils.generateZipByte(list);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}

/*
 * Builds zip archives either in memory or on disk. createZipByFile and make add one file, or every
 * file below a folder, to a java.util.zip stream backed by a byte buffer. generateZipFile and
 * generateZipByte take a list of maps, each holding a name, a suffix and a byte buffer, and write
 * one entry per map. generateZipFile uses Commons Compress to write a file on disk with
 * GBK-encoded names; generateZipByte uses java.util.zip to return a byte array.
 */
package com.ralvalor.pki.core.utils.file;

import com.ralvalor.pki.core.exception.ServiceException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
	protected static final Logger logger = LoggerFactory.getLogger(ZipUtils.class);

	/**
	 * 生成zip压缩包(含文件夹的压缩)
	 */
	public static byte[] createZipByFile(String srcSource, String fileName) throws Exception {
		// The archive is built wholly in memory, so the whole zip must fit in the heap.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(outputStream);
		File file = new File(srcSource);
		// For a single file, fileName becomes the entry name; for a folder it is not used, and
		// each file is named by its own name.
		make(zip, file, fileName);
		// Closing writes the zip's central directory, so calling toByteArray before this would
		// return an incomplete archive; closeQuietly hides any error from that close.
		IOUtils.closeQuietly(zip);
		return outputStream.toByteArray();
	}

	/**
	 * Each file's entry name is only its own name, so nested folders are flattened. Two files with
	 * the same name make putNextEntry fail; that failure is logged and passed on to the caller.
	 */
	public static void make(ZipOutputStream zip, File file, String dir) throws Exception {
		if (file.isDirectory()) {// 文件夹
			File[] files = file.listFiles();// 递归压缩文件夹
			for (int i = 0; i < files.length; i++) {
				make(zip, files[i], files[i].getName());
			}
		} else {// 文件
			FileInputStream fileInputStream = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fileInputStream);
			try {
				ZipEntry entry = new ZipEntry(dir);
				zip.putNextEntry(entry);
				// The content comes from FileUtils.readByBinary on the file's path, not from bis;
				// bis is only closed.
				zip.write(FileUtils.readByBinary(file.getPath()));
				IOUtils.closeQuietly(bis);
				zip.flush();
				zip.closeEntry();
			} catch (Exception e) {
				logger.error("下载zip异常", e);
				throw e;
			} finally {
				try {
					// bis may already be closed above; a second close of a buffered file stream
					// has no effect.
					bis.close();
				} catch (Exception e) {
					logger.error("关闭文件流异常 ", e);
				}
			}
		}
	}

	/**
	 * 生成zip压缩包
	 */
	public static void generateZipFile(List<Map<String, Object>> bytes, String strZipName) throws Exception {
		ZipOutputStream out = null;
		// 压缩文件
		File desFile = new File(strZipName);
		// Missing parent folders are created first; a failed createNewFile is only logged, and the
		// output stream below still opens the path.
		if (!desFile.exists()) {
			File parentFile = desFile.getParentFile();
			if (parentFile != null) {
				parentFile.mkdirs();
			}
			if (!desFile.createNewFile()) {
				logger.error("创建文件异常", new Exception("创建文件异常"));			
			}
		}
		ZipArchiveOutputStream zous = new ZipArchiveOutputStream(desFile);
		// 压缩包内文件名使用GBK编码
		if (zous instanceof ZipArchiveOutputStream) {
			zous.setEncoding("GBK");
		}
		try {
			// Zip64 records are written only when an entry or the archive exceeds the classic zip
			// limits.
			zous.setUseZip64(Zip64Mode.AsNeeded);
			for (int i = 0; i < bytes.size(); i++) {
				// Each map needs the keys name, suffix and buffer; for example, name report and
				// suffix pdf give the entry report.pdf.
				String name = (String) bytes.get(i).get("name");
				String suffix = (String) bytes.get(i).get("suffix");
				byte[] by = (byte[]) bytes.get(i).get("buffer");
				String filename = name + "." + suffix;
				ArchiveEntry entry = new ZipArchiveEntry(filename);
				zous.putArchiveEntry(entry);
				zous.write(by);
				zous.closeArchiveEntry();
			}
		} catch (Exception ex) {
			// A failure stops the loop and is logged and rethrown. The archive is still closed with
			// the entries already written.
			logger.error("生成zip压缩包保存", ex);
			throw ex;
		} finally {
			try {
				zous.close();
			} catch (Exception ex) {
				logger.error("关闭流异常", ex);
			}
		}
	}
	
	public static byte[] generateZipByte(List<Map<String,Object>> bytes) throws Exception { 
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(outputStream);
			// Same map layout as generateZipFile; a repeated name plus suffix makes putNextEntry
			// throw, and that error reaches the caller as a ServiceException.
			for (int i = 0; i < bytes.size(); i++) {
				String name = (String) bytes.get(i).get("name");
				String suffix = (String) bytes.get(i).get("suffix");
				byte[] by = (byte[]) bytes.get(i).get("buffer");
				String filename = name + "."+suffix;
                new ZipArchiveEntry(filename);  
                out.putNextEntry(new ZipEntry(name+"."+suffix));
                out.write(by);
                out.closeEntry();
                out.flush();
            }
        } catch (Exception e) {
           throw new ServiceException(e);
        } finally {
            if( out!=null ) {
                // Closing here finishes the archive, which must happen before the toByteArray call
                // below.
                out.close();
            }
        }
		return outputStream.toByteArray();
    } 
}

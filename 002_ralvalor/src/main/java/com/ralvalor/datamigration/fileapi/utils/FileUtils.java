/*
 * Static helpers for concatenating byte arrays, reading whole files into bytes or strings, writing
 * bytes or text to files, appending text and quietly closing streams. The write overloads all
 * route into write2File(byte[], File), and the read overloads into readFile2Byte(File). Failures
 * during reading or writing are rethrown as SingleFileCryptoException with a fixed message. The
 * append helpers only print their errors. String conversions use the platform default charset.
 */
package com.ralvalor.datamigration.fileapi.utils;

import com.ralvalor.datamigration.fileapi.exception.SingleFileCryptoException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.bouncycastle.util.encoders.Base64;

public class FileUtils {

    /**
     * byte 数组的拼接（二维数组的拼接）
     *
     * @param values 待拼接的字节数组
     * @return 拼接后的字节数组
     */
    public static byte[] byteMerge(byte[]... values) {
        // The first pass sums the lengths so the result is allocated once. The second copies each
        // array at a running offset, so {1,2} and {3} give {1,2,3}. A null element throws a
        // NullPointerException.
        int totalLength = 0 ;
        for (int i = 0; i < values.length; i++) {
            totalLength += values[i].length ;
        }

        byte[] realBytes = new byte[totalLength] ;
        int countLength = 0 ;
        for (int i = 0; i < values.length; i++) {
            byte[] b = values[i];
            System.arraycopy(b, 0, realBytes, countLength, b.length);
            countLength += b.length;
        }
        return realBytes;
    }

    /**
     * 将byte数组拼接后以Base64写入文件
     *
     * @param data 数据
     * @param filePath 待写入文件路径
     * @throws SingleFileCryptoException 自定义异常
     */
    public static boolean write2File(ArrayList<byte[]> data, String filePath) throws SingleFileCryptoException {
        // Merges the chunks in list order and writes their Base64 text, not the raw bytes, to the
        // file.
        byte[] realData = FileUtils.byteMerge(data.toArray(new byte[0][]));
        return write2File(Base64.encode(realData), new File(filePath));
    }

    /**
     * 删除文件
     *
     * @param dstPath 文件路径
     */
    public static void deleteFile(String dstPath, boolean isDelete) {
        // Deletes only when the file exists and the flag is true; otherwise nothing happens.
        File file = new File(dstPath);
        if (file.exists() && isDelete) {
            file.delete();
        }
    }

    /**
     * 读取文件到字节数组
     * @param src 文件路径
     * @throws Exception 异常信息
     * @return byte[] 字节数组
     */
    public static byte[] readFile2Byte(String src) throws Exception {
        File file = new File(src);
        // Only an existing regular file is read; a directory or a missing path throws with a fixed
        // message.
        if (file.exists() && file.isFile()) {
            return readFile2Byte(file);
        }else{
            throw new SingleFileCryptoException("the path of src is incorrect");
        }
    }

    /**
     * 读取文件到字节数组
     *
     * @param srcFile 文件
     * @throws Exception 异常信息
     * @return byte[] 字节数组
     */
    public static byte[] readFile2Byte(File srcFile) throws Exception {
        int bufferLen = 0;
        byte [] buffer = new byte[1024 * 4];

        BufferedInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(srcFile));

            // available() serves only as the starting capacity. The loop reads 4 KB chunks until
            // read returns -1, so the whole file is collected whatever that estimate was.
            outputStream = new ByteArrayOutputStream(inputStream.available());
            while((bufferLen = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bufferLen) ;
            }
            return outputStream.toByteArray() ;
        }catch (Exception e) {
            throw new SingleFileCryptoException("read file error");
        } finally {
            close(inputStream);
            close(outputStream) ;
        }
    }

    /**
     * 读取文件内容
     * @param srcPath 文件路径
     * @throws Exception 异常信息
     * @return String 文件内容
     */
    public static String readFile2String(String srcPath) throws Exception {
        return readFile2String(new File(srcPath));
    }

    /**
     * 读取文件内容
     * @param srcFile 文件
     * @throws Exception 异常信息
     * @return String 文件内容
     */
    public static String readFile2String(File srcFile) throws Exception {
        byte[] bytes = readFile2Byte(srcFile);
        // An empty file yields "", because readFile2Byte returns an empty array rather than null.
        if(bytes != null && bytes.length >0){
            return new String(bytes);
        }
        return "";
    }

    /**
     * @param data 数据
     * @param filePath 待写入文件路径
     * @return boolean 生成结果（true,false）
     * @throws SingleFileCryptoException 自定义异常
     */
    public static boolean write2File(byte[] data, String filePath) throws SingleFileCryptoException {
        return write2File(data, new File(filePath));
    }

    /**
     * @param data 数据
     * @param distFile 输出文件
     * @return boolean 生成结果（true,false）
     */
    public static boolean write2File(byte[] data, File distFile) throws SingleFileCryptoException {
        // FileOutputStream without an append flag truncates any existing file. Data is copied in 8
        // KB chunks. Every failure is rethrown from the catch, so a normal return always yields
        // true.
        boolean result = false ;
        BufferedInputStream inputStream = null ;
        BufferedOutputStream outputStream = null ;
        try {
            inputStream = new BufferedInputStream(new ByteArrayInputStream(data));
            outputStream = new BufferedOutputStream(new FileOutputStream(distFile));

            int bufferLength = 0 ;
            byte[] buffer = new byte[1024 * 8] ;
            while((bufferLength = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bufferLength);
            }
            outputStream.flush();
            result = true ;
        }catch (Exception e) {
            throw new SingleFileCryptoException("write file error");
        } finally {
            close(inputStream);
            close(outputStream) ;
        }
        return result ;
    }

    /**
     * @param data 数据
     * @param filePath 待写入文件路径
     * @return boolean 生成结果（true,false）
     * @throws SingleFileCryptoException 自定义异常
     */
    public static boolean write2File(String data, String filePath) throws SingleFileCryptoException {
        // Text becomes bytes in the default charset before the shared byte writer runs.
        return write2File(data.getBytes(), new File(filePath));
    }

    /**
     * @param data 数据
     * @param distFile 输出文件
     * @return boolean 生成结果（true,false）
     */
    public static boolean write2File(String data, File distFile) throws SingleFileCryptoException {
        return write2File(data.getBytes(), distFile) ;
    }

    /**
     * 释放资源
     * @param closeable 待关闭的资源
     */
    public static void close(Closeable closeable) {
        // Tolerates null so finally blocks can pass streams that were never opened. A failing
        // close is printed, not thrown.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FileWriter opened with true appends to the file instead of replacing it. IOExceptions are
     * printed and not passed to the caller.
     */
    public static void write2FileAppend(String fileName,String date){
        FileWriter writer = null;
        try {
            writer = new FileWriter(fileName, true);
            writer.write(date);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }

    }

    /**
     * Same append behaviour as the path overload, taking a File instead.
     */
    public static void write2FileAppend(File distFile, String date){
        FileWriter writer = null;
        try {
            writer = new FileWriter(distFile, true);
            writer.write(date);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }

    }

}

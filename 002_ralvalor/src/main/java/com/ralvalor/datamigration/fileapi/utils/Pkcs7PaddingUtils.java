/*
 * Adds and removes PKCS#7 padding for a 16-byte block size. wrapPadding always appends between 1
 * and 16 bytes, each holding the pad count. unwrapPadding first calls isPkcs7Padding and trims
 * only when the trailing bytes pass that check; otherwise it returns the input array unchanged.
 */
package com.ralvalor.datamigration.fileapi.utils;

import java.util.Arrays;

public class Pkcs7PaddingUtils {

    /**
     * 判断是否包含 PKCS7 的填充
     *
     * @param content 二进制数据
     * @return 布尔值
     */
    public static boolean isPkcs7Padding(byte[] content) {
        boolean isPkcs7Padding = true;

        // 获取内容的总长度
        int totalLength = content.length ;
        if(totalLength == 0) return false ;

        // 获取最后一个字节的值
        int paddingValue = content[content.length - 1];
        // The byte is read signed, so values 0x80 and above become negative and are rejected along
        // with 0. Accepted pad counts run from 1 to 16 and may not exceed the data length.
        if(paddingValue <= 0 || paddingValue > 16 || paddingValue > totalLength) return false ;

        // 获取填充的内容段
        byte[] padding = Arrays.copyOfRange(content, totalLength - paddingValue, totalLength);

        // 判断取得的填充内容是否正确
        for (int i = 0; i < padding.length; i++) {
            // The loop does not stop at the first mismatch, but any mismatch leaves the result
            // false.
            int value = padding[i];
            if (paddingValue != value) {
                isPkcs7Padding = false ;
            }
        }

        return isPkcs7Padding ;
    }

    /**
     * 去除 PCKS7 填充部分
     *
     * @param plainContent 原始数据
     * @return 新数据
     */
    public static byte[] unwrapPadding(byte[] plainContent) {
        boolean isPkcs7Padding = isPkcs7Padding(plainContent);
        if (isPkcs7Padding) {
            int totalLength = plainContent.length ;
            // With data ending 03 03 03, three bytes are cut and the rest is returned as a new
            // array.
            int paddingValue = plainContent[plainContent.length - 1];
            plainContent = Arrays.copyOfRange(plainContent, 0, totalLength - paddingValue) ;
        }
        return plainContent ;
    }

    /**
     * 将数据进行 PCKS7 填充
     *
     * @param plainData 原始数据
     * @return 新数据
     */
    public static byte[] wrapPadding(byte[] plainData) {
        int totalLength = plainData.length ;
        byte[] realContent ;
        // The remainder picks the pad size. 20 bytes gives 4, so 12 bytes of value 12 make 32
        // bytes. 16 bytes gives 0, so a full block of sixteen 16s is added.
        int paddingNum = totalLength % 16 ;
        if(paddingNum == 0) {
            byte[] padding = new byte[16];
            Arrays.fill(padding, (byte) 16);
            realContent = new byte[totalLength + 16] ;
            System.arraycopy(plainData, 0, realContent, 0, totalLength);
            System.arraycopy(padding, 0, realContent, totalLength, 16);
        }else {
            int value = (16 - paddingNum) ;
            byte[] padding = new byte[value];
            Arrays.fill(padding, (byte) value);
            realContent = new byte[totalLength + value] ;
            System.arraycopy(plainData, 0, realContent, 0, totalLength);
            System.arraycopy(padding, 0, realContent, totalLength, value);
        }
        return realContent ;
    }
}

package com.ralvalor.pki.gmssl.utils.bc;

import org.bouncycastle.util.encoders.Hex;

public class HexByteArrayUitls {

    /**
     * convert a hex-encoded string to a byte array
     *
     * @param hex
     * @return
     */
    public static byte[] getHexBinary(String hex) {
        // Input must be an even number of hex digits; "0a1f" yields two bytes.
        return Hex.decode(hex);
    }

    /**
     * convert a byte array to a hex-encoded string
     *
     * @param bytes
     * @return
     */
    public static String getHexString(byte[] bytes) {

        return Hex.toHexString(bytes);
    }

    public static void printHexBinary(String prefix,byte[] data){
        // Throws on null data. The logged len is the byte count; the hex text is twice as long.
        System.out.println(prefix + " >> len : " + data.length + " data : "+getHexString(data));
    }
}

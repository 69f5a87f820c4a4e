/*
 * Maps a signature algorithm name to the JCA digest name it uses, e.g. SHA256WITHECDSA to SHA-256.
 */
package com.ralvalor.pki.ocsp.client.util;

public class    OCSPDigestAlgNameUtil {

    public static  String getHashNameBySignName(String sigAlgName) {
        // valueOf needs the exact constant name, upper case included, and throws
        // IllegalArgumentException for anything else, e.g. SHA256withRSA.
        SignAlgEnum signAlgEnum = SignAlgEnum.valueOf(sigAlgName);
        switch (signAlgEnum) {
            case SM3WITHSM2:
                return "SM3";
            case SHA1WITHRSA:
                return "SHA-1";
            case SHA256WITHRSA:
                return "SHA-256";
            case SHA256WITHECDSA:
                return "SHA-256";
            default:
                return "SM3";
        }
    }

}

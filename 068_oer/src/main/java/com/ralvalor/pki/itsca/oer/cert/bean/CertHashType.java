/*
 * Maps integer ids to certificate hash algorithms, SGD_SM3 at 0 and SHA_256 at 1, each labelled
 * with its own constant name.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

public enum CertHashType {

    SGD_SM3(0,"SGD_SM3"),
    SHA_256(1,"SHA_256");

    public int id;

    public String value;

    CertHashType(int id, String value){
        this.id = id;
        this.value = value;
    }

    public static CertHashType getCertHashType(int id){
        for (CertHashType val : values()){
            if (val.id == id){
                return val;
            }
        }
        throw new IllegalArgumentException(String.format("CertHashType 枚举转换异常[id=%d]", id));
    }

    /**
     * Same scan as getCertHashType but returns the label string; an id such as 2 throws
     * IllegalArgumentException.
     */
    public static String  CertHashType(int id){
        for (CertHashType val : values()){
            if (val.id == id){
                return val.value;
            }
        }
        throw new IllegalArgumentException(String.format("CertHashType 枚举转换异常[id=%d]", id));
    }
}

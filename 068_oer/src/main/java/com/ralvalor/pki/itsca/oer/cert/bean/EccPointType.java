/*
 * Enumerates elliptic-curve point encodings under contiguous ids 0 to 5, each with a display
 * label, and resolves an id to its constant or to its label by a linear scan of values().
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

public enum EccPointType {

    X_ONLY(0,"只传X向量"),
    FILL(1,"fill"),
    COMPRESSED_Y0(2,"compressedY0"),
    COMPRESSED_Y1(3,"compressedY1"),
    UNCOMPRESSED(4,"不压缩公钥"),
    COMPRESSED_Y(5,"压缩公钥");

    public int id;

    public String value;

    EccPointType(int id, String value) {
        this.id = id;
        this.value = value;
    }


    /**
     * For example, id 4 yields UNCOMPRESSED; any id outside 0 to 5 throws
     * IllegalArgumentException.
     */
    public static EccPointType getEccPointType(int id){
        for (EccPointType val :values()){
            if (val.id == id){
                return val;
            }
        }
        throw new IllegalArgumentException(String.format("EccPointType 枚举转换异常[id=%d]", id));
    }

    public static String EccPointType(int id){
        for (EccPointType val :values()){
            if (val.id == id){
                return val.value;
            }
        }
        throw new IllegalArgumentException(String.format("EccPointType 枚举转换异常[id=%d]", id));
    }

}

/*
 * Signature algorithm codes, as strings, for the dictionary keyed by DIC_CODE.
 */
package com.ralvalor.pki.ca.core.enums;

public enum SignAlgDicEnum {


    SM3WITHSM2("1");

    public String value;

    SignAlgDicEnum(String value) {
        this.value = value;
    }

    public final static String DIC_CODE = "signAlg";
}

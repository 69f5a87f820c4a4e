/*
 * Numeric codes, as stored, for single- or dual-certificate templates.
 */
package com.ralvalor.pki.common.enums;

/**
 * 证书模式：1-单证书；2-双证书
 */
public enum CertPatternTemplageEnum {

    SINGLE(1),
    DOUBLE(2);

    public final int value;

    CertPatternTemplageEnum(int value) {
        this.value = value;
    }
}

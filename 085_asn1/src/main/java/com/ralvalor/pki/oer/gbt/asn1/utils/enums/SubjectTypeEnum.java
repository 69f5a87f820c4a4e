/*
 * Maps integer certificate subject-type ids to enum constants and to short codes. Ids run
 * contiguously from 0 to 9, so both static lookups succeed for exactly that range and throw
 * IllegalArgumentException otherwise.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.enums;

/**
 * 证书主题：
 * Enrollment Credential  EC=0;
 * Authorization Ticket   AC =1;
 * Authorization Authority   ACA = 2;
 * Enrollment Authority  ECA = 3;
 * Root CA               RCA = 4;
 * CRL Signer            CRLSIGNER = 5;
 */
public enum SubjectTypeEnum {

    ENROLLMENT_CREDENTIAL(0, "EC", "注册证书"),
    AUTHORIZATION_TICKET(1, "AC", "应用"),
    AUTHORIZATION_AUTHORITY(2, "ACA", "应用CA"),
    ENROLLMENT_AUTHORITY(3, "ECA", "注册CA证书"),
    ROOT_CA(4, "RCA", "根CA证书"),
    CRL_SIGNER(5, "CRLSIGNER", "证书撤销CA证书"),
    /**
     * The code "PC" sits at id 6 here but at id 1 in BATCSubjectTypeEnum, so an id read with one
     * of these enums can name a different subject in the other.
     */
    PSEUDONYM_CERTIFICATE(6, "PC", "假名证书"),
    PSEUDONYM_AUTHORITY(7, "PCA", "假名CA"),
    INTERMEDIATE_AUTHORITY(8, "ICA", "中间CA证书"),
    POLICE_GENERATOR_AUTHORITY(9, "PG", "策略生成器证书");

    public int id;
    public String value;
    public String desc;

    SubjectTypeEnum(int id, String value, String desc) {
        this.id = id;
        this.value = value;
        this.desc = desc;
    }

    /**
     * Returns the constant, e.g. id 7 yields PSEUDONYM_AUTHORITY.
     */
    public static SubjectTypeEnum getSubjectTypeEnum(int id) {
        for (SubjectTypeEnum subjectTypeEnum : SubjectTypeEnum.values()) {
            if (subjectTypeEnum.id == id) {
                return subjectTypeEnum;
            }
        }
        throw new IllegalArgumentException(
                String.format("SubjectTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Returns the short code, e.g. id 9 gives "PG".
     */
    public static String SubjectTypeEnum(int id) {
        for (SubjectTypeEnum subjectTypeEnum : SubjectTypeEnum.values()) {
            if (subjectTypeEnum.id == id) {
                return subjectTypeEnum.value;
            }
        }
        throw new IllegalArgumentException(
                String.format("SubjectTypeEnum 枚举转换异常[id=%d]", id));
    }
}

/*
 * Maps integer subject-type ids of BATC certificates to enum constants and to their short codes.
 * Each constant carries an id, a short code and a Chinese description. Both static lookups scan
 * the constants in declaration order and throw IllegalArgumentException when no id matches.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.enums;

/**
 * BATC证书主题：
 * Pseudonym             PC = 1
 * Pseudonym Authority   PCA = 2;
 * Enrollment Authority  ECA = 3;
 * Root CA               RCA = 4;
 * CRL Signer            CRLSIGNER = 5;
 * Intermediate Authority   ICA = 8
 * Policy Generator Authority  PG = 9
 */
public enum BATCSubjectTypeEnum {

    /**
     * Ids run 0 to 5, then jump to 8 and 9, so ids 6 and 7 have no constant and both lookups throw
     * for them.
     */
    ENROLLMENT_CREDENTIAL(0, "EC", "注册证书"),
    PSEUDONYM_CERTIFICATE(1, "PC", "假名证书"),
    PSEUDONYM_AUTHORITY(2, "PCA", "假名CA证书"),
    ENROLLMENT_AUTHORITY(3, "ECA", "注册CA证书"),
    ROOT_CA(4, "RCA", "根CA证书"),
    CRL_SIGNER(5, "CRLSIGNER", "证书撤销CA证书"),
    INTERMEDIATE_AUTHORITY(8, "ICA", "中间CA证书"),
    POLICE_GENERATOR_AUTHORITY(9, "PG", "策略生成器证书");

    public int id;
    public String value;
    public String desc;

    BATCSubjectTypeEnum(int id, String value, String desc) {
        this.id = id;
        this.value = value;
        this.desc = desc;
    }

    /**
     * Returns the constant itself, e.g. id 8 yields INTERMEDIATE_AUTHORITY.
     */
    public static BATCSubjectTypeEnum getSubjectTypeEnum(int id) {
        for (BATCSubjectTypeEnum subjectTypeEnum : BATCSubjectTypeEnum.values()) {
            if (subjectTypeEnum.id == id) {
                return subjectTypeEnum;
            }
        }
        throw new IllegalArgumentException(
                String.format("BATCSubjectTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Runs the same scan but returns the short code, e.g. id 2 gives "PCA"; Java allows a method
     * to share the enum's name.
     */
    public static String SubjectTypeEnum(int id) {
        for (BATCSubjectTypeEnum subjectTypeEnum : BATCSubjectTypeEnum.values()) {
            if (subjectTypeEnum.id == id) {
                return subjectTypeEnum.value;
            }
        }
        throw new IllegalArgumentException(
                String.format("BATCSubjectTypeEnum 枚举转换异常[id=%d]", id));
    }
}

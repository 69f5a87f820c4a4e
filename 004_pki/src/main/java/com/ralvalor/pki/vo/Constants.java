/*
 * Holds the string keys used to name user, certificate and key values, such as user name, identity
 * number, organisation, police type and grade, job data, card number, public key, user id and
 * type, signing and encryption certificates, encryption private key and signed-and-enveloped data;
 * each value is the field name itself in camelCase.
 */
package com.ralvalor.pki.vo;

/**
 * Every member is a compile-time String constant, so javac copies its value into each class that
 * reads it; a changed value reaches those classes only after they are recompiled.
 */
public class Constants {

    /**
     * 姓名
     */
    public static final String PARAM_USER_NAME = "username";
    /**
     * 个人证件号
     */
    public static final String PARAM_IDENTITY_NO = "identityNo";
    /**
     * 所属机构
     */
    public static final String PARAM_USER_ORG_RID = "userOrgRid";
    /**
     * 警员类别
     */
    public static final String PARAM_POLICE_TYPE = "policeType";
    /**
     * 警衔级别
     */
    public static final String PARAM_JOB_GRADE = "jobGrade";
    /**
     * 职称
     */
    public static final String PARAM_JOB_TITLE = "jobTitle";
    /**
     * 职务
     */
    public static final String PARAM_JOB_POST = "jobPost";
    /**
     * 证书类型
     */
    public static final String PARAM_CERT_TYPE = "certType";
    /**
     * 警察证号
     */
    public static final String PARAM_CARD_NO = "cardNo";
    /**
     * 公钥
     */
    public static final String PARAM_PUBLIC_KEY = "publicKey";

    /**
     * user_id
     */
    public static final String PARAM_USER_ID = "userId";

    /**
     * user类型
     */
    public static final String USER_TYPE = "userType";

    /**
     * 证书
     */
    public static final String PARAM_SIGN_CERT = "signCert";

    /**
     * 加密证书
     */
    public static final String PARAM_ENC_CERT = "encCert";

    /**
     * 私钥
     */
    public static final String PARAM_ENC_PRIVATE = "encPrivate";

    /**
     * 签名加密数据
     */
    public static final String PARAM_SIGNED_AND_ENVELOP_DATA = "signedAndEnvelopData";
}

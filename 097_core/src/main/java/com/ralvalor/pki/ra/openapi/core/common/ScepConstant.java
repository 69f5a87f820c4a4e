/*
 * Holds SCEP protocol codes: message types and pkiStatus values as strings, failInfo codes as
 * ints.
 */
package com.ralvalor.pki.ra.openapi.core.common;

public class ScepConstant {

    /**
     * CertRep reply type; the string "3" also equals PKI_STATUS_PENDING_3, so compare only against
     * the right field.
     */
    public static final String MESSAGE_TYPE_CERT_REP_3 = "3";

    // PKCSReq请求
    public static final String MESSAGE_TYPE_PKCS_REQ_19 = "19";

    // GetCertInit请求
    public static final String MESSAGE_TYPE_GET_CERT_INIT_20 = "20";

    // GetCert请求证书
    public static final String MESSAGE_TYPE_GET_CERT_21 = "21";

    // GetCRL请求吊销证书列表
    public static final String MESSAGE_TYPE_GET_CRL_22 = "22";



    /**
     * Status values are strings like the message types, so compare them with equals, not ==.
     */
    public static final String PKI_STATUS_SUCCESS_0 = "0";
    public static final String PKI_STATUS_FAILURE_2 = "2";
    public static final String PKI_STATUS_PENDING_3 = "3";

    /**
     * Fail-info codes are ints, unlike the string statuses above, and run 0 to 5.
     */
    public static final int SCEP_FAIL_INFO_BADKALG_0 = 0;
    public static final int SCEP_FAIL_INFO_BADMESSAGECHECK_1 = 1;
    public static final int SCEP_FAIL_INFO_BADREQUEST_2 = 2;
    public static final int SCEP_FAIL_INFO_BADTIME_3 = 3;
    public static final int SCEP_FAIL_INFO_BADCERTID_4 = 4;
    public static final int SCEP_FAIL_INFO_INTER_ERROR_5 = 5;


}

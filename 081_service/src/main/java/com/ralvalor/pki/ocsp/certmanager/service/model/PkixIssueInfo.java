package com.ralvalor.pki.ocsp.certmanager.service.model;

/**
 * PkixIssue结构体的待签名信息（TBSIssue），由{@link PkixIssue}持有
 */
public class PkixIssueInfo {

}

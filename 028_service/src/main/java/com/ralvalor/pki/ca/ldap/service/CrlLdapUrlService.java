/*
 * Declares one lookup that builds a bundle of directory and OCSP URLs for a certificate.
 */
package com.ralvalor.pki.ca.ldap.service;

import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;

import java.math.BigInteger;

/**
 * Inputs are the certificate serial number, subject, issuing CA data, a CA flag and two template
 * ids.
 */
public interface CrlLdapUrlService {

    /**
     * 获取目录地址及OCSP地址
     */
    LdapOcspUrlVO getDirAndOcspUrl( BigInteger sn ,
                                    String  subject  ,
                                    CaInfoVO caInfoVO,
                                    boolean isCA, Integer templateId, Integer crlTempId);

}

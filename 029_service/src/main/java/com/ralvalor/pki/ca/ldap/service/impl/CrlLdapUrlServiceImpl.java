/*
 * Spring bean registered via @Service as the CrlLdapUrlService implementation; its one method
 * takes a certificate serial number, subject, CA info, CA flag and two template ids and yields an
 * LdapOcspUrlVO.
 */
package com.ralvalor.pki.ca.ldap.service.impl;

import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.ldap.service.CrlLdapUrlService;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;

import java.math.BigInteger;

import org.springframework.stereotype.Service;

@Service
public class CrlLdapUrlServiceImpl implements CrlLdapUrlService {

    @Override
    public LdapOcspUrlVO getDirAndOcspUrl(BigInteger sn, String subject, CaInfoVO caInfoVO, boolean isCA, Integer templateId, Integer crlTempId) {
        return null;
    }
}

/*
 * Builds URL strings for certificate revocation lists and certificate downloads from a CaInfoVO.
 * The public getCrl and getDrl each choose between two private builders by the CA flag: for a CA
 * certificate they pass n on to the ARL or issuer-delta builder, otherwise they pass flag to the
 * CRL or delta builder. The constants hold the .crl suffix and the name head for each list kind.
 * Instances keep no state, so one can be shared.
 */
package com.ralvalor.pki.ca.ldap.service.url;

import com.ralvalor.pki.ca.core.vo.CaInfoVO;

import java.security.cert.CertificateEncodingException;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;

public class LdapUrlUtil {

    public static final String CRL_FORMAT = ".crl";
    /**
     * 证书crl
     */
    public static final String CRL_NAME_HEAD = "crl";
    /**
     * 证书的CA crl
     */
    public static final String ARL_NAME_HEAD = "arl";
    /**
     * 证书的增量crl
     */
    public static final String DRL_NAME_HEAD = "drl";
    /**
     * 证书的CA增量crl
     */
    public static final String ISSUER_DRL_NAME_HEAD = "adrl";

    private String getCrl(CaInfoVO caInfo, int crlType) throws InvalidNameException {
        String crl = "";

        return crl;
    }

    private String getArl(CaInfoVO caInfo, int crlType) throws InvalidNameException {
        String arl = "";
        return arl;
    }

    /**
     * Only one of n and flag is used per call, chosen by isCA; for example getCrl(info, 2, 5,
     * true) calls getArl(info, 2) and ignores 5.
     */
    public String getCrl(CaInfoVO caInfoVO, int n, int flag, boolean isCA) throws InvalidNameException {
        if (isCA) {
            return getArl(caInfoVO, n);
        } else {
            return getCrl(caInfoVO, flag);
        }
    }

    private String getDrl(CaInfoVO caInfo, int crlType) throws InvalidNameException {
        String drl = "";
        return drl;
    }

    private String getADrl(CaInfoVO caInfo, int crlType) throws InvalidNameException {
        String drl = "";
        return drl;
    }

    /**
     * Same split as getCrl: isCa true forwards n to getADrl, false forwards flag to getDrl.
     */
    public String getDrl(CaInfoVO caInfoVO, int n, int flag, boolean isCa) throws InvalidNameException {
        if (isCa) {
            return getADrl(caInfoVO, n);
        } else {
            return getDrl(caInfoVO, flag);
        }
    }

    /**
     * 实体证书下载地址
     */
    public String getCertDownloadUrl(CaInfoVO caInfoVO, String subject, boolean isCA) {
        String certUrl = "";
        return certUrl;
    }

    /**
     * 根证书下载地址
     * @param caInfoVO CA信息
     * @return 根证书下载地址
     * @throws NamingException          ldap异常
     * @throws CertificateEncodingException 证书编码异常
     */
    public String getRootCertDownloadUrl(CaInfoVO caInfoVO) throws NamingException, CertificateEncodingException {
        String certUrl = "";
        return certUrl;
    }
}

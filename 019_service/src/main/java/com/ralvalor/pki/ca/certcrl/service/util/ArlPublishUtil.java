/*
 * Publishes a CA's authority revocation list as a single list numbered 0, either written to a
 * local directory as arl0.crl for HTTP access or sent to an LDAP server, and builds the matching
 * access address. getPublishArlUrl chooses the HTTP or LDAP address from the CA's configured
 * publish mode. The two publish methods stand apart, so callers choose which to invoke. The class
 * keeps no state besides its logger.
 */
package com.ralvalor.pki.ca.certcrl.service.util;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.CrlConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.LdapConfigBean;
import com.ralvalor.pki.ca.core.enums.CrlPublishEnum;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;
import com.ralvalor.pki.ldap.sdk.ca.LDAPResponse;
import com.ralvalor.pki.ldap.sdk.ca.LDAPUrlUtils;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.naming.InvalidNameException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于发布arl文件的各种调用方法
 */
public class ArlPublishUtil {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 获取ARL在LDAP从服务器上的访问地址，未配置LDAP时返回空串
     */
    public String ldapPublishArlUrl(CaInfoVO caInfoVO) throws InvalidNameException {
        // An empty string comes back unless a master URL is configured, but the address itself is
        // built from the slave URL, the CA subject, list number 0 and the base DN. This matches
        // the 0 that ldapPublishArl sends with.
        LdapConfigBean ldapConfigBean = caInfoVO.getLdapConfig();
        if (null != ldapConfigBean && StringUtils.isNotBlank(ldapConfigBean.getMasterURL())) {
            return LDAPUrlUtils.genCertArlLdapUri(ldapConfigBean.getSlaveURL(), caInfoVO.getSubject(), 0, caInfoVO.getBaseDn());
        }
        return "";
    }

    /**
     * 获取ARL文件的HTTP访问全路径，未配置远程地址时返回空串
     */
    public String httpPublishArlUrl(CaInfoVO caInfoVO) {
        // The CRL config must be non-null, since it is read with no check.
        CrlConfigBean crlConfigBean = caInfoVO.getCrlConfig();
        if (StringUtils.isNotBlank(crlConfigBean.getCrlRemoteURL())) {
            // No separator is added, so the remote URL must end with one: a base ending in "/"
            // yields base + "arl0.crl", the same name httpPublishCrl writes.
            return new StringBuilder().append(crlConfigBean.getCrlRemoteURL()).append("arl").append("0").append(".crl").toString();
        }
        return "";
    }

    public String getPublishArlUrl(CaInfoVO caInfoVO) throws InvalidNameException {
        CrlConfigBean crlConfigBean = caInfoVO.getCrlConfig();
        // HTTP is tested first. A mode that is neither HTTP nor LDAP gives an empty string.
        if (CrlPublishEnum.isHttpCRL(crlConfigBean.getCrlPublish())) {
            return httpPublishArlUrl(caInfoVO);
        } else if (CrlPublishEnum.isLDAPCRL(crlConfigBean.getCrlPublish())) {
            return ldapPublishArlUrl(caInfoVO);
        }
        return "";
    }

    /**
     * 将arl发布在本地目录下
     */
    public void httpPublishCrl(CrlConfigBean crlConfigBean, X509CRL x509CrlMap) {
        String crlLocalDirectory = crlConfigBean.getCrlLocalDirectory();
        logger.debug("开始进行ARL文件本地保存,保存目录：" + crlLocalDirectory);
        // A blank directory skips the write silently and only the two debug lines are logged. The
        // directory must end with a path separator, because the file name is appended directly.
        if (StringUtils.isNotBlank(crlLocalDirectory)) {
            CertUtil.writeObjToFile(x509CrlMap, new StringBuilder().append(crlLocalDirectory).append("arl").append("0").append(".crl").toString());
        }
        logger.debug("ARL文件本地保存结束");
    }

    /**
     * 向ldap服务器发布arl
     */
    public void ldapPublishArl(CaInfoVO caInfoVO, X509CRL x509Crl, List<X509Certificate> ldapSignCerts, List<X509Certificate> caCerts, int ldapsdkOutTime) {
        if (null != caInfoVO.getLdapConfig() && StringUtils.isNotBlank(caInfoVO.getLdapConfig().getMasterURL())) {
            logger.info("开始向LDAP服务器发布ARL列表");
            LDAPCASDK ldapServer;
            // With the software crypto type the SDK signs with the CA's in-memory key pair.
            // Otherwise it uses the key index and PIN of the CA's password bean on a hardware
            // device.
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                ldapServer = new LDAPCASDK(
                        caCerts,
                        caInfoVO.getKeyPair(),
                        caInfoVO.getLdapConfig().getMasterURL(),
                        null,
                        ldapSignCerts,
                        null);
            } else {
                ldapServer = new LDAPCASDK(
                        caCerts,
                        caInfoVO.getCaPwdBean().getKeyIndex(),
                        caInfoVO.getCaPwdBean().getPrivateKeyPin(),
                        SdfCryptoType.YUNHSM,
                        caInfoVO.getLdapConfig().getMasterURL(),
                        null,
                        ldapSignCerts,
                        null);
            }
            // The timeout is applied before the send so that it governs this request.
            ldapServer.setTime(ldapsdkOutTime);
            // The ARL always goes out as list number 0. The reason in the response is only logged,
            // so a rejected publish does not stop the caller.
            LDAPResponse ldapResponse = ldapServer.sendCRL(0, x509Crl);
            logger.info("向LDAP服务器发布ARL列表结束，返回reason：" + ldapResponse.getReason());
        }
    }
}

/*
 * Publishes a CA's partitioned revocation lists, where each map key is a list number. Lists go to
 * a local directory as crl<n>.crl or drl<n>.crl, or to an LDAP server, one request per list. The
 * LDAP path builds its signing SDK the same way as the ARL publisher. The map is only read, and an
 * empty map publishes nothing.
 */
package com.ralvalor.pki.ca.certcrl.service.util;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.CrlConfigBean;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;
import com.ralvalor.pki.ldap.sdk.ca.LDAPResponse;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于发布crl文件的各种调用方法
 */
public class CrlPublishUtil {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 将crl发布在本地目录下
     */
    public void httpPublishCrl(CrlConfigBean crlConfigBean, Map<Integer, X509CRL> x509CrlMap, boolean isDrl) {
        String crlLocalDirectory = crlConfigBean.getCrlLocalDirectory();
        logger.debug("开始进行CRL文件本地保存,保存目录：" + crlLocalDirectory);
        if (StringUtils.isNotBlank(crlLocalDirectory)) {
            // The prefix and key form the file name. For example, key 3 with isDrl false becomes
            // crl3.crl in the directory, which must end with a separator.
            String prifx = isDrl ? "drl" : "crl";
            // Each entry is written on its own, so the files on disk match the map's keys. Stale
            // files for numbers no longer in the map are left untouched.
            for (Integer i : x509CrlMap.keySet()) {
                CertUtil.writeObjToFile(x509CrlMap.get(i), crlLocalDirectory + prifx + i + ".crl");
            }
        }
        logger.debug("CRL文件本地保存结束");
    }

    /**
     * 向ldap服务器发布crl列表
     */
    public void ldapPublishCrl(CaInfoVO caInfoVO, Map<Integer, X509CRL> x509CrlMap, List<X509Certificate> ldapSignCerts, List<X509Certificate> caCerts, int ldapsdkOutTime) {
        if (null != caInfoVO.getLdapConfig() && StringUtils.isNotBlank(caInfoVO.getLdapConfig().getMasterURL())) {
            logger.info("开始向LDAP服务器发布crl列表");
            LDAPCASDK ldapServer;
            // The SDK uses the in-memory key pair for the software crypto type. For other types it
            // uses the hardware key index and PIN.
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
            ldapServer.setTime(ldapsdkOutTime);
            // One SDK instance and one timeout serve every list. Each list is sent under its own
            // key, and the reasons are only logged at debug level.
            for (Integer integer : x509CrlMap.keySet()) {
                LDAPResponse ldapResponse = ldapServer.sendCRL(integer, x509CrlMap.get(integer));
                logger.debug("向LDAP服务器发布分片号为" + integer + "的crl结束，返回reason:" + ldapResponse.getReason());
            }
            logger.info("向LDAP服务器发布DRL列表结束");
        }
    }
}

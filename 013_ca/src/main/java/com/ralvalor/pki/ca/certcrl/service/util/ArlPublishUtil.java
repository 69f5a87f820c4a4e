/*
 * Publishes one authority revocation list for a CA in two ways: it writes the list as a PEM file
 * under the directory server's local path, and it sends the list to the master LDAP server through
 * the LDAP CA SDK. It also builds the LDAP URI under which the list can be found. All three
 * methods read the same directory-server settings from the CaInfoVO, and each one skips its work
 * when the URL it depends on is blank. The two publish methods do not depend on each other and can
 * be called in either order.
 */
package com.ralvalor.pki.ca.certcrl.service.util;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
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
 * arl发布工具类，LDAP服务器和HTTP服务器
 */
public class ArlPublishUtil {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * LDAP服务器发布地址, 使用从服务器地址生成
     */
    public String ldapPublishArlUrl(CaInfoVO caInfoVO) throws InvalidNameException {
        DirServerConfigBean dirServerConfigBean = caInfoVO.getDirServerConfigBean();
        // A non-blank master URL decides that LDAP is in use, but the URI itself is built from the
        // slave URL, the CA subject, partition 0 and the base DN. With no directory config or a
        // blank master URL, the result is an empty string.
        if(null != dirServerConfigBean && StringUtils.isNotBlank(dirServerConfigBean.getMasterURL())){
            // 是否启用LADP服务器
            return LDAPUrlUtils.genCertArlLdapUri(dirServerConfigBean.getSlaveURL(), caInfoVO.getSubject(), 0, caInfoVO.getBaseDn());
        }
        return "";
    }
    /**
     * Http服务器发布
     */
    public void httpPublishCrl(CaInfoVO adminCaInfo, X509CRL x509CrlMap, Long crlTempId) {
        if(adminCaInfo.getDirServerConfigBean() != null && !StringUtils.isBlank(adminCaInfo.getDirServerConfigBean().getLocalURL())){
            //从配置文件获取存放文件路径
            String localURL = adminCaInfo.getDirServerConfigBean().getLocalURL();
            logger.debug("开始进行ARL文件本地保存,保存目录：{}",localURL);
            int issuerNameHash = 0;
            // The file name is an optional crlTempId prefix, then "arl" and the fixed hash 0. For
            // example, crlTempId 5 gives <localURL>/5arl0.crl and crlTempId 0 gives
            // <localURL>/arl0.crl. The comparison unboxes the Long, so crlTempId must not be null.
            CertUtil.writeObjToPem(x509CrlMap,localURL+"/"+(crlTempId==0?"":crlTempId)+"arl"+issuerNameHash + ".crl");
            logger.debug("ARL文件本地保存结束");
        }else{
            logger.error("local url 配置为空，不发布httpArl");
        }

    }

    /**
     * LDAP服务器发布
     */
    public void ldapPublishArl(CaInfoVO adminCaInfo, X509CRL x509Crl, List<X509Certificate> ldapSignCerts,
                               List<X509Certificate> caCerts, int ldapsdkOutTime, Long crlTempId) {

        // When the master URL is blank, nothing is sent and nothing is logged.
        if(null != adminCaInfo.getDirServerConfigBean() && StringUtils.isNotBlank(adminCaInfo.getDirServerConfigBean().getMasterURL())){
            logger.info("开始向LDAP服务器发布ARL列表");
            // 创建LDAP ca用的sdk（使用外部SDK签名）
            LDAPCASDK ldapServer = null;
            // BC模式使用密钥对签名，否则使用加密机签名
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                // With the BC device type, the SDK signs requests with the CA key pair held in
                // memory. Any other type uses the HSM key at the configured index, unlocked with
                // its PIN.
                ldapServer = new LDAPCASDK(caCerts, adminCaInfo.getKeyPair(),
                        adminCaInfo.getDirServerConfigBean().getMasterURL(), null, ldapSignCerts, null);
            } else {
                ldapServer = new LDAPCASDK(caCerts,
                        adminCaInfo.getCaPwdBean().getKeyIndex(), adminCaInfo.getCaPwdBean().getPrivateKeyPin(),
                        SdfCryptoType.YUNHSM, adminCaInfo.getDirServerConfigBean().getMasterURL(), null, ldapSignCerts, null);
            }

            ldapServer.setTime(ldapsdkOutTime);
            // The timeout is set before sending. The ARL goes out as partition 0 under crlTempId
            // narrowed to int, and the response reason is only logged, never checked.
            LDAPResponse ldapResponse = ldapServer.sendCRL(crlTempId.intValue(), 0 , x509Crl);
            logger.info("向LDAP服务器发布ARL列表结束，返回reason：{}", ldapResponse.getReason());
        }

    }

}

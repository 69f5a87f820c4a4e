/*
 * Publishes revocation lists split into numbered partitions, where each map key is a partition
 * number. Each partition is written as a PEM file and sent to the master LDAP server via the LDAP
 * CA SDK. The isDrl flag switches file names between the "crl" and "drl" prefixes. The deprecated
 * file overload takes its directory from the extranet HTTP URL and adds no temp-id prefix, while
 * the current overload uses the CaInfoVO local URL with a crlTempId prefix. The LDAP path builds
 * one signing SDK client per call and reuses it for every partition.
 */
package com.ralvalor.pki.ca.certcrl.service.util;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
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
 * crl发布工具类，LADP服务器和HTTP服务器
 */
public class CrlPublishUtil {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Http服务器发布
     */
    @Deprecated
    public void httpPublishCrl(DirServerConfigBean dirServerConfigBean, Map<Integer, X509CRL> x509CrlMap, boolean isDrl) {
        //从配置文件获取存放文件路径
        String crlLocalDirectory = dirServerConfigBean.getExtranetHttpURL();

        logger.debug("开始进行CRL文件本地保存,保存目录：" + crlLocalDirectory);
        // A blank extranet URL writes no files but still logs both debug lines. A null config bean
        // throws before this check is reached.
        if (StringUtils.isNotBlank(crlLocalDirectory)) {
            String prifx = isDrl ? "drl" : "crl";
            for (Integer i : x509CrlMap.keySet()) {
                // For example, isDrl true and key 3 give <dir>/drl3.crl.
                CertUtil.writeObjToPem(x509CrlMap.get(i), crlLocalDirectory + "/" + prifx + i + ".crl");
            }
        }
        logger.debug("CRL文件本地保存结束");
    }

    /**
     * Http服务器发布
     */
    public void httpPublishCrl(CaInfoVO adminCaInfo, Map<Integer, X509CRL> x509CrlMap, boolean isDrl, Long crlTempId) {
        if(adminCaInfo.getDirServerConfigBean() != null && !StringUtils.isBlank(adminCaInfo.getDirServerConfigBean().getLocalURL())){

            //从配置文件获取存放文件路径
            String crlLocalDirectory = adminCaInfo.getDirServerConfigBean().getLocalURL();

            logger.debug("开始进行CRL文件本地保存,保存目录：{}",crlLocalDirectory);
            if (StringUtils.isNotBlank(crlLocalDirectory)) {
                String prifx = isDrl ? "drl" : "crl";
                for (Integer i : x509CrlMap.keySet()) {
                    // For example, crlTempId 7, isDrl false and key 2 give <localURL>/7crl2.crl,
                    // while crlTempId 0 drops the prefix to <localURL>/crl2.crl. crlTempId must be
                    // non-null for the unboxing comparison, and an empty map writes no files.
                    CertUtil.writeObjToPem(x509CrlMap.get(i), crlLocalDirectory + "/" + (crlTempId==0?"":crlTempId) + prifx + i + ".crl");
                }
            }
            logger.debug("CRL文件本地保存结束");
        }else{
            logger.error("local url 配置为空，不发布httpCrl");
        }

    }

    /**
     * LDAP服务器发布
     */
    public void ldapPublishCrl(CaInfoVO adminCaInfo, Map<Integer, X509CRL> x509CrlMap, List<X509Certificate> ldapSignCerts,
                               List<X509Certificate> caCerts, int ldapsdkOutTime, Long crlTempId) {

        if(null != adminCaInfo.getDirServerConfigBean() && StringUtils.isNotBlank(adminCaInfo.getDirServerConfigBean().getMasterURL())){
            logger.info("开始向LDAP服务器发布crl列表");
            // 创建LDAP ca用的sdk（使用外部SDK签名）
            LDAPCASDK ldapServer = null;
            // BC模式使用密钥对签名，否则使用加密机签名
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                // The BC device type signs with the CA key pair; any other type signs with the HSM
                // key at the configured index, using its PIN.
                ldapServer = new LDAPCASDK(caCerts, adminCaInfo.getKeyPair(),
                        adminCaInfo.getDirServerConfigBean().getMasterURL(), null, ldapSignCerts, null);
            } else {
                ldapServer = new LDAPCASDK(caCerts,
                        adminCaInfo.getCaPwdBean().getKeyIndex(), adminCaInfo.getCaPwdBean().getPrivateKeyPin(),
                        SdfCryptoType.YUNHSM, adminCaInfo.getDirServerConfigBean().getMasterURL(), null, ldapSignCerts, null);
            }

            // The timeout is applied once and holds for every partition sent in the loop below.
            ldapServer.setTime(ldapsdkOutTime);
            for (Integer integer : x509CrlMap.keySet()) {
                // Each partition is sent on its own, with its map key as the partition number and
                // crlTempId narrowed to int. The reason is only logged, so later partitions are
                // sent whatever an earlier response says.
                LDAPResponse ldapResponse = ldapServer.sendCRL(crlTempId.intValue(), integer , x509CrlMap.get(integer));
                logger.debug("向LDAP服务器发布分片号为 {} 的crl结束，返回reason: {}", integer, ldapResponse.getReason());
            }
            logger.info("向LDAP服务器发布DRL列表结束");
        }

    }
}

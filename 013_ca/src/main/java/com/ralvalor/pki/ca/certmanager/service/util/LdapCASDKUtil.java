/*
 * Builds a single LDAPCASDK on first use and caches it in the static Constants.PKI_ISSUE_SDK. The
 * first call looks up the certificate ids of the OCSP and LDAP subsystems and loads their
 * certificate data. It parses that data into X509 lists kept in fields, then reads the admin CA's
 * certificates, LDAP master URL and OCSP internal URL. It constructs the SDK with either an
 * in-memory key pair or an HSM key index depending on the configured crypto device, and then
 * applies the timeout. Later calls return the cached instance unchanged.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.SubSystemDao;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.enums.DeviceTypeEnum;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LdapCASDKUtil {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Read from the ldapsdk.response.overtime property and passed to the SDK's setTime when the
     * SDK is built.
     */
    @Value("${ldapsdk.response.overtime}")
    public int ldapsdkOutTime;

    @Resource
    private SubSystemDao subSystemDao;
    @Resource
    private ManagerCertDataDao managerCertDataDao;
    @Resource
    private CaCertDao caCertDao;

    /**
     * Filled only while the SDK is being built. It is null before that, and also null when no
     * subsystem certificate data is found.
     */
    private List<X509Certificate> ldapSignCerts;

    private List<X509Certificate> ocspSignCerts;

    public LDAPCASDK getPkixIssueSDKInstance(){
        if (logger.isDebugEnabled()){
            logger.debug("获取LDAPCASDK实例>>>");
        }
        // A non-null cached instance skips the whole build, so later changes to subsystem
        // certificates or CA info are not picked up.
        LDAPCASDK pkixIssueSdk = Constants.PKI_ISSUE_SDK;
        if (null == pkixIssueSdk){
            if (logger.isDebugEnabled()){
                logger.debug("生成LDAPCASDK实例>>>");
            }
            //根据设备类型查询本地CA对应的ldap和ocsp的证书id
            List<Long> caSubSystemOcspCertIds = subSystemDao.getCaSubSystemCertIdsByDevType(DeviceTypeEnum.OCSP.getValue());
            List<Long> caSubSystemLdapCertIds = subSystemDao.getCaSubSystemCertIdsByDevType(DeviceTypeEnum.LDAP.getValue());
            //根据证书id获取对应CA系统的证书数据
            Map<Long,String> ocspCertData = managerCertDataDao.getManageCertData(caSubSystemOcspCertIds);
            Map<Long,String> ldapCertData = managerCertDataDao.getManageCertData(caSubSystemLdapCertIds);
            //证书数据转换为x509Cert
            ocspSignCerts = getCaSubSystemX509Certs(ocspCertData);
            ldapSignCerts = getCaSubSystemX509Certs(ldapCertData);

            // The admin CA entry is fetched from the CA_INFO map and cast to CaInfoVO, and the
            // following calls expect it to be present.
            CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            //获取admin ca证书
            List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(caInfoVO.getCaId());
            // Each URL stays null when its service is off or its config bean is missing, and null
            // is then what the SDK receives.
            String masterLdapUrl = null;
            String interOcspUrl = null;
            //将开启ldap，ocsp服务的ca系统的服务地址传给ldapsdk
            if (caInfoVO.isOpenDir() && null != caInfoVO.getDirServerConfigBean()){
                masterLdapUrl = caInfoVO.getDirServerConfigBean().getMasterURL();
            }
            if (caInfoVO.isOcsp() && null != caInfoVO.getOcspConfig()){
                interOcspUrl = caInfoVO.getOcspConfig().getInterURL();
            }
            //初始化ldapsdk
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)){
                pkixIssueSdk = new LDAPCASDK(caCerts,caInfoVO.getKeyPair(),masterLdapUrl,interOcspUrl,ldapSignCerts,ocspSignCerts);
            }else {
                pkixIssueSdk = new LDAPCASDK(caCerts,caInfoVO.getCaPwdBean().getKeyIndex(),caInfoVO.getCaPwdBean().getPrivateKeyPin(),SdfCryptoType.YUNHSM,masterLdapUrl,interOcspUrl,ldapSignCerts,ocspSignCerts);
            }
            pkixIssueSdk.setTime(ldapsdkOutTime);
            if (logger.isDebugEnabled()){
                logger.debug("LDAPCASDK实例放入缓存>>>");
            }
            // Storing the instance in the static field is what makes later calls return early.
            Constants.PKI_ISSUE_SDK = pkixIssueSdk;
        }
        return pkixIssueSdk;
    }

    /**
     * Returns null, not an empty list, for a null or empty map. Entries that CertUtil cannot parse
     * into a certificate are skipped. Example: three entries with one unparsable give a list of
     * two.
     */
    private List<X509Certificate> getCaSubSystemX509Certs(Map<Long, String> certDataMap){
        List<X509Certificate> x509CertList = null;
        if (certDataMap != null && !certDataMap.isEmpty()) {
            x509CertList = new ArrayList<X509Certificate>();
            Set<Long> certDataKeySet = certDataMap.keySet();
            for (Long key : certDataKeySet) {
                String data = certDataMap.get(key);
                X509Certificate cert = CertUtil.getCertFromStr(data);
                if (null != cert) {
                    x509CertList.add(cert);
                }
            }
        }
        return x509CertList;
    }

    /**
     * The setters below only replace these fields; they do not rebuild the cached SDK built from
     * the earlier lists.
     */
    public List<X509Certificate> getLdapSignCerts() {
        return ldapSignCerts;
    }

    public void setLdapSignCerts(List<X509Certificate> ldapSignCerts) {
        this.ldapSignCerts = ldapSignCerts;
    }

    public List<X509Certificate> getOcspSignCerts() {
        return ocspSignCerts;
    }

    public void setOcspSignCerts(List<X509Certificate> ocspSignCerts) {
        this.ocspSignCerts = ocspSignCerts;
    }
}

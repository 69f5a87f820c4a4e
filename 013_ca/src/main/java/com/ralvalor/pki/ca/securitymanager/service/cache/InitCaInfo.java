/*
 * Runs once at application start, as a CommandLineRunner with order 1, to fill the static
 * Constants that the rest of the CA reads. It first picks the crypto device from the configured
 * HSM type and initializes the matching provider, then reads the signature and KM flags from the
 * environment. Next it builds a CaInfoVO for every CA row, attaching the CA certificate, key pair
 * and password beans, plus directory, OCSP, server-password and KM settings for the master CA;
 * only the master's object is stored in CA_INFO. Finally it checks the license file and seeds the
 * CRL template cache with certificate counts.
 */
package com.ralvalor.pki.ca.securitymanager.service.cache;

import com.ralvalor.pki.ca.cache.CrlTempCache;
import com.ralvalor.pki.ca.certmanager.dao.CrlTemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.ICaManageCertService;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.common.ConfigUtil;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.HsmInfoEnum;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.manager.core.license.LicenseService;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;

@Configuration
@Order(1)
public class InitCaInfo implements CommandLineRunner  {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    static {
        // Registers the Bouncy Castle JCE provider once, when the class loads and before run
        // executes, so provider-based key and certificate handling can find it.
        Security.addProvider(new BouncyCastleProvider());
    }

    //获取CA的List
    @Resource
    private CaDao caDao;
    //CA证书数据表
    @Resource
    private CaCertDao caCertDao;

    @Autowired
    private Environment environment;

    @Resource
    private ICaManageCertService iCaManageCertService;
    @Resource
    private LicenseService licenseService;
    @Resource
    private ConfigFileService configFileService;

    @Resource
    private HsmManager hsmManager;

    @Resource
    private CrlTemplateDao crlTemplateDao;
    @Resource
    private TemplateDao templateDao;
    @Autowired
    private CrlTempCache crlTempCache;

    @Override
    public void run(String... args) throws Exception {
        //读取密码设备类型
        Integer hsmType = configFileService.getHsmType();
        // With no configured HSM type the system uses software crypto through Bouncy Castle.
        if(null == hsmType) {
            Constants.CRYPT_DEVICE_TYPE = Constants.CRYPT_DEVICE_BC;
            GMSSLPkiCryptoInit.getBCInstance();
            logger.info("本系统采用的密码设备类型：BC");
        } else {
            // Any configured type other than the one matched in the else branch selects the other
            // HSM constant, so an unknown type number also lands here.
            if(hsmType != null && HsmInfoEnum.XDJA_HSM.getHsmType().intValue() != hsmType.intValue()){

                Constants.CRYPT_DEVICE_TYPE = Constants.CRYPT_DEVICE_SWXA_HSM;
                GMSSLPkiCryptoInit.getSancHsmInstance();
                logger.info("本系统采用的密码设备类型：SWXA_HSM");
            } else {
                Constants.CRYPT_DEVICE_TYPE = Constants.CRYPT_DEVICE_XDJA_HSM;
                // 初始化VSM
                GMSSLPkiCryptoInit.getXdjaYunHsmInstance();
                logger.info("本系统采用的密码设备类型：XDJA_HSM");
            }
        }
        //签名算法设置
        Constants.SIGN_ALG_FORMAT_FLAG = ConfigUtil.getSignAlgFormatFlag(environment);
        // Static flags read from the Spring environment through ConfigUtil, set before any CA is
        // loaded.
        Constants.KM_NOT_SUPPORT_DN = ConfigUtil.getKmNotSupportDn(environment);

        Constants.IS_KM = ConfigUtil.getEncIsKm(environment);
        //加密证书下发，以CA为单位，所以CA_INFO的key是CaId，value是CaInfoVO对象，则需将CA的相关信息通过CaId保存到此CaInfoVO对象中
        //1.获取所有的CA List
        List<CaDO> caDOList = caDao.getCaInfoList();
        //如果CA的List为null，或者长度为0，则记录日志
        if(null == caDOList || caDOList.size() == 0){
            // With no CA rows, CA_INFO and ADMIN_CA_ID are left as they were, yet license loading
            // and CRL counting still run below.
            logger.info("CA未进行初始化基本配置，加载CA基本信息失败");
        } else {
            //遍历caInfoList List
            for(int i = 0; i < caDOList.size(); i ++){

                // A fresh CaInfoVO for each CA row: same-named properties come from CaDO, then
                // caId and the publish type are set explicitly, with a null issueCertType becoming
                // 0.
                CaInfoVO caInfoVO = new CaInfoVO();
                CaDO caInfo = caDOList.get(i);
                BeanUtils.copyProperties(caInfo,caInfoVO);
                caInfoVO.setCaId(caInfo.getId());
                caInfoVO.setCaCertPublishType(caInfo.getIssueCertType() ==null ? 0 : caInfo.getIssueCertType());
                logger.info("加载baseDN信息到系统，baseDN为："+caInfo.getBaseDn());
                if(caInfo.getIsMaster() == CaDO.CaMasterEnum.YES.getValue()){
                    // The master CA becomes the admin CA and sets the base algorithm; if several
                    // rows are master, the last one processed wins.
                    Constants.ADMIN_CA_ID = caInfo.getId();
                    // The system key algorithm (Constants.BASE_ALG_TYPE) is the master CA's.
                    Constants.BASE_ALG_TYPE = caInfo.getKeyAlg();
                    // Cached before its certificate and configuration fields are filled; the
                    // setters below change this same instance, so the cached entry still ends up
                    // complete. Non-master CAs are built and logged but not cached here.
                    Constants.CA_INFO.put(caInfo.getId(), caInfoVO);
                }
                //软加密时加载根私钥和KM软密钥对
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()){
                    // In BC mode each CA gets the root private key from HsmManager and a KM key
                    // pair read from km.public and km.private in the configuration certificate
                    // directory; in other modes this method sets no root private key.
                    caInfoVO.setRootPrivateKey(hsmManager.getRootPrivateKey());
                    PublicKey publicKey = CertUtil.getPublicKey(Constants.XDJA_CONF_CERT_DIRECTORY + "km.public");
                    PrivateKey privateKey = CertUtil.getPrivateKey(Constants.XDJA_CONF_CERT_DIRECTORY + "km.private");
                    KeyPair keyPair = new KeyPair(publicKey, privateKey);
                    caInfoVO.setKmsoftKeyPair(keyPair);
                }

                //2.根据CaID查询数据库中ca_cert表中的数据 获取CaId获取对应的ca的证书对象信息
                CaCertDO caCertInfo = caCertDao.getCACertObject(caInfoVO.getCaId());
                // Without a CA certificate row, the certificate, key pair, signature algorithm and
                // every master-only setting stay unset for this CA.
                if(null != caCertInfo){
                    //3.如果对象不为null  则获取对应的证书值（字符串），转为证书对象，获取公钥
                    BeanUtils.copyProperties(caCertInfo,caInfoVO);
                    // certId takes the certificate row's id, while caId was already set from the
                    // CA row.
                    caInfoVO.setCertId(caCertInfo.getId());
                    X509Certificate x509Certificate = CertUtil.getCertFromStr(caCertInfo.getCert());
                    // If the stored certificate text yields no certificate, the key pair and all
                    // remaining configuration for this CA are skipped.
                    if(null != x509Certificate){
                        caInfoVO.setCaCert(x509Certificate);
                        //4.用证书公钥和根私钥构造keyPair，保存到keyPair属性中
                        KeyPair keyPair = new KeyPair(x509Certificate.getPublicKey(), caInfoVO.getRootPrivateKey());
                        caInfoVO.setKeyPair(keyPair);
                        caInfoVO.setSignAlg(caCertInfo.getSignAlg());
                        logger.info("本系统的签名算法类型:" + caInfoVO.getSignAlg());
                        //获取配置文件，并将配置文件中的内容存储到 Config 对象中
                        Config config = configFileService.getConfigInfo();
                        //获取CA的对称密钥
                        CaPwdBean caPwdBean = config.getCaPwdConfig();
                        // The config file is read once for each CA with a parsed certificate, and
                        // the CA password bean goes to every such CA, master or not.
                        caInfoVO.setCaPwdBean(caPwdBean);

                        //这些信息只有在admin上才有
                        if(caInfo.getIsMaster() == CaDO.CaMasterEnum.YES.getValue()){

                            //获取配置文件的目录信息，并将其设置到caInfoVO中
                            DirServerConfigBean dirServerConfigBean = config.getDirServerConfig();
                            // A missing directory section turns the directory service off, while a
                            // present section with both URLs blank only stores the bean and leaves
                            // openDir as it was.
                            if(null != dirServerConfigBean){
                                caInfoVO.setDirServerConfigBean(dirServerConfigBean);
                                //配置了URL地址则开启目录服务
                                if(StringUtils.isNotBlank(dirServerConfigBean.getMasterURL()) || StringUtils.isNotBlank(dirServerConfigBean.getLocalURL())){
                                    caInfoVO.setOpenDir(true);
                                }
                            }else{
                                caInfoVO.setOpenDir(false);
                            }

                            //获取配置文件，用来初始化签发OCSP证书使用，则需将该配置信息存放到缓存中，每一个CAVO中
                            OcspConfigBean ocspConfigBean = config.getOcspConfig();
                            // OCSP config is kept only when a network URL is set, and OCSP is
                            // switched on only when an internal URL is also set; e.g. a network
                            // URL with a blank internal URL stores the config but leaves the ocsp
                            // flag unchanged.
                            if(null != ocspConfigBean && StringUtils.isNotBlank(ocspConfigBean.getNetworkURL())){
                                caInfoVO.setOcspConfig(ocspConfigBean);
                                //配置了内网URL地址则开启OCSP
                                if(StringUtils.isNotBlank(ocspConfigBean.getInterURL())){
                                    caInfoVO.setOcsp(true);
                                }
                            }else{
                                caInfoVO.setOcsp(false);
                            }

                            //获取SM2软加密签发证书相关密码信息
                            if (AlgTypeEnum.SM2.getValue() == caInfo.getKeyAlg()
                                    && Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_XDJA_HSM)) {
                                // Only an SM2 master CA on the device selected by the else branch
                                // above takes its server password from the config file; any other
                                // combination loads the current server certificate bean from
                                // ICaManageCertService and clears the config password.
                                CaPwdBean serverPwdBean  = config.getCaServerPwdConfig();//获取软加密的密码
                                caInfoVO.setCaServerPwdConfig(serverPwdBean);
                            } else {
                                CaSoftServerPwdBean caSoftServerPwdBean = iCaManageCertService.getCaCurrServerCert();
                                caInfoVO.setCaSoftServerPwdBean(caSoftServerPwdBean);
                                caInfoVO.setCaServerPwdConfig(null);
                            }

                            //证书策略的标识
                            caInfoVO.setCertPolicy(ConfigUtil.getCertPolicy(environment));
                            //按KM系统类型加载KM配置
                            if (config.getKmSystemType() == 1) {
                                // KM system type 1 stores the bean from getKmConfigBean, type 2
                                // the other KM bean, and any other value stores neither.
                                caInfoVO.setKmConfigBean(config.getKmConfigBean());
                            } else if (config.getKmSystemType() == 2) {
                                caInfoVO.setXdjaKmConfigBean(config.getXdjaKmConfigBean());
                            }
                        }
                    }
                }
                logger.info("==================启动加载缓存CaInfoVO============================{}",caInfoVO.toString());
            }
        }

        // A license failure is only logged, so startup goes on and the CRL counts are still
        // seeded.
        Result result = this.licenseService.getCurrentLicenseInfoByFile();
        if (!result.isSuccess()) {
            logger.error("license加载失败，原因为{}", result.getError().getDesc());
        }
        this.staticsCrlCount();
    }

    /**
     * For each CRL template, counts certificates across all templates linked to it and stores that
     * count in CrlTempCache; the Long is narrowed with intValue, so counts above Integer.MAX_VALUE
     * wrap around.
     */
    private void staticsCrlCount(){
        List<Long> ids = this.crlTemplateDao.getAllCrlTemplate();

        for(Long crlTemplateId : ids) {
            List<Long> templateIds = this.templateDao.getAllTemplateIdByCrlTemplateId(crlTemplateId);
            Long count = 0L;
            // A null or empty template list skips the count query and stores 0.
            if(null != templateIds && templateIds.size() != 0){
                count = this.templateDao.getTemplateCertCount(templateIds).longValue();
            }

            this.crlTempCache.setCertCount(crlTemplateId, count.intValue());
        }
    }
}

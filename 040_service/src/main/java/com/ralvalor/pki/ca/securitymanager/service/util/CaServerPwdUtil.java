/*
 * Records through ConfigFileService where the CA server certificate's private key material can be
 * found. With the SM2 base algorithm on the HSM device type, it stores the key index and PIN.
 * Otherwise it stores signing and encryption key file paths, choosing keystore or key files by
 * whether the saved config holds an encryption key.
 */
package com.ralvalor.pki.ca.securitymanager.service.util;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.securitymanager.service.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.service.vo.AlgTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 接口中没有实现接口的通用方法util
 *
 */
public class CaServerPwdUtil {
    /**
     * 保存CA服务器证书 PIN信息 到缓存
     */
    public static void saveCaServerPwdCache(ConfigFileService configFileService, Integer alg, Integer keyIndex, String privateKeyPin) throws Exception {
        // The branch is chosen only from global Constants, not from the arguments.
        if(AlgTypeEnum.SM2.value == Constants.BASE_ALG_TYPE.intValue()
                && Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_XDJA_HSM)){
            // A null keyIndex skips the save, leaving any server PIN config stored earlier
            // unchanged.
            if(null != keyIndex) {
                CaPwdBean caPwdBean = new CaPwdBean(keyIndex, privateKeyPin);
                //缓存ca服务器签名证书pin码
                configFileService.saveCaServerPwdConfig(caPwdBean);
            }
        } else {
            //缓存ca服务器证书私钥pin码
            CaSoftServerPwdBean caSoftServerPwdBean = new CaSoftServerPwdBean();
            Config config = configFileService.getConfigInfo();
            // isNoneBlank is false for a null, empty or whitespace-only key, so only a real
            // encryption key selects the .jks paths.
            if(StringUtils.isNoneBlank(config.getEncryptKey())){
                //软加密
                caSoftServerPwdBean.setSignPrivateKeyPath(Constants.CA_ROOT_PRIVATE_PATH + "caServerSignCert.jks");
                caSoftServerPwdBean.setEncPrivateKeyPath(Constants.CA_ROOT_PRIVATE_PATH + "caServerENCCert.jks");
            }else {
                //硬加密
                caSoftServerPwdBean.setSignPrivateKeyPath(Constants.CA_ROOT_PRIVATE_PATH + "caServerSignCert.key");
                caSoftServerPwdBean.setEncPrivateKeyPath(Constants.CA_ROOT_PRIVATE_PATH + "caServerENCCert.key");
            }
            configFileService.saveCaRSAServerPwdConfig(caSoftServerPwdBean);
        }
    }
}

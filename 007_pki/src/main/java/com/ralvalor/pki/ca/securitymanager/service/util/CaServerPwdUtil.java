/*
 * Saves how the CA server's private keys are reached once the CA is set up. In the software case,
 * file paths for the sign and encryption keys are saved through saveCaRSAServerPwdConfig. The
 * hardware case applies only to SM2 keys with the hardware device type. There a key index and PIN
 * are saved through saveCaServerPwdConfig and also stored on the CaInfoVO that was passed in.
 */
package com.ralvalor.pki.ca.securitymanager.service.util;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;

import org.apache.commons.lang3.StringUtils;

public class CaServerPwdUtil {


    public static void saveCaServerPwdConfig(ConfigFileService configFileService, Integer keyIndex, String privateKeyPin, CaInfoVO caInfoVO) {

        // The hardware branch runs only when the key algorithm is SM2 and CRYPT_DEVICE_TYPE equals
        // the hardware constant by value. For example, an RSA key on the hardware device, or an
        // SM2 key with a software device type, takes this file-path branch.
        if (AlgTypeEnum.SM2.getValue() != caInfoVO.getKeyAlg() || !(Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_XDJA_HSM))) {
            CaSoftServerPwdBean caSoftServerPwdBean = new CaSoftServerPwdBean();
            Config config = configFileService.getConfigInfo();
            // isNoneBlank with a single argument is true only for a non-blank value, so the
            // negation picks a blank or null encryptKey. Example: initStep 9 with no encryptKey
            // gives the .key paths. initStep 8, or any step with an encryptKey set, gives the .jks
            // paths.
            if (config.getInitStep() > 8 && !StringUtils.isNoneBlank(config.getEncryptKey())) {
                caSoftServerPwdBean.setSignPrivateKeyPath(Constants.CA_CERT_PRIVATE_PATH + "caServerSignCert" + ".key");
                caSoftServerPwdBean.setEncPrivateKeyPath(Constants.CA_CERT_PRIVATE_PATH + "caServerENCCert" + ".key");
            } else {
                caSoftServerPwdBean.setSignPrivateKeyPath(Constants.CA_CERT_PRIVATE_PATH + "caServerSignCert" + ".jks");
                caSoftServerPwdBean.setEncPrivateKeyPath(Constants.CA_CERT_PRIVATE_PATH + "caServerEncCert" + ".jks");
            }
            configFileService.saveCaRSAServerPwdConfig(caSoftServerPwdBean);
        } else {
            // With a null key index nothing is saved and caInfoVO is left unchanged.
            if (null != keyIndex) {
                CaPwdBean caPwdBean = new CaPwdBean(keyIndex, privateKeyPin);
                configFileService.saveCaServerPwdConfig(caPwdBean);
                caInfoVO.setCaServerPwdConfig(caPwdBean);
            }
        }
    }
}

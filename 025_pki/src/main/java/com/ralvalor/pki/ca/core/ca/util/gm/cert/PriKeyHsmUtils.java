package com.ralvalor.pki.ca.core.ca.util.gm.cert;

import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSdfFileUtils;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 保存私钥至密码机工具类
 *
 */
public class PriKeyHsmUtils {
    private static Logger logger = LoggerFactory.getLogger(PriKeyHsmUtils.class);

    /**
     * 读取本地私钥文件，Base64编码后存入云密码机，结束后切换回BC实现
     * @param sdfName 密码机中的文件名
     * @param encodePrivateKey 私钥本地路径
     */
    public static void savePrivateKeyToHsm(String sdfName,String encodePrivateKey){
        // Selects the hardware module before the SDF file write below.
        GMSSLPkiCryptoInit.getXdjaYunHsmInstance();

        byte[] keyByte = FileUtils.readByBinary(encodePrivateKey);
        byte[] data = Base64.encode(keyByte);
        try {
            GMSSLSdfFileUtils.createAndWriteFile(sdfName, data);
        } catch (Exception e) {
            GMSSLPkiCryptoInit.getBCInstance();
            // Failures are logged and rethrown, so the caller can tell whether the key
            // was stored.
            logger.error("将证书私钥保存密码机异常",e);
            throw new RuntimeException("将证书私钥保存密码机异常", e);
        }
        // Reached on success; the catch block restores BC on failure before rethrowing.
        GMSSLPkiCryptoInit.getBCInstance();
    }
}

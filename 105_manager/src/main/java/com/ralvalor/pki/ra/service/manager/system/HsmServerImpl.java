/*
 * Configures, tests and reports the hardware security module in use. Each init path tests the
 * connection through the vendor utility and, on NORMAL, loads the crypto instance where one is
 * called for. It then calls saveHsmType, which writes isHsm (and possibly the wizard step) to
 * config.json through systemService and mirrors it into CommonVariable. Test methods only
 * translate a status through toResult and persist nothing. Uploaded certificates become temporary
 * files, because the utilities take paths, and are deleted in finally blocks.
 */
package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLAmazonHsmUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLHsmUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLSancHsmUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLYunHsmUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.HsmInfoEntry;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.service.manager.system.bean.AliHsmEntryVO;
import com.ralvalor.pki.ra.service.manager.system.bean.HsmInfoVO;
import com.ralvalor.pki.ra.service.manager.system.bean.SancHsmInfoEntryVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 密码机配置：isHsm 0-不使用密码机 1-云密码机 2-三未信安密码机 3-阿里云密码机 4-亚马逊云密码机。
 * 初始化向导中（步骤0）配置密码机或选择不使用密码机后进入步骤1。
 */
@Service
public class HsmServerImpl implements HsmServer {

    /** 阿里云密码机型号 */
    private static final String ALI_HSM_MODEL = "aliyun";

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    SystemService systemService;

    /**
     * 配置云密码机（签名、加密证书口令与证书，密码机CA证书链），连通后加载密码机
     */
    @Override
    public Result initHsmServer(String ip, int port, String signCertPwd, String encCertPwd, MultipartFile signCert, MultipartFile encCert, MultipartFile certChain) {
        // Starts as null so that the finally block has nothing to delete if toTempFiles throws.
        File[] files = null;
        try {
            files = toTempFiles(signCert, encCert, certChain);
            // files[0..2] follow the argument order passed to toTempFiles: signing certificate,
            // encryption certificate, then chain.
            YunHsmExceptionEnum status = GMSSLYunHsmUtils.initYunHsmConfigAndTestConnect(ip, port, signCertPwd, encCertPwd,
                    files[0].getPath(), files[1].getPath(), files[2].getPath());
            if (YunHsmExceptionEnum.NORMAL != status) {
                return toResult(status);
            }
        } catch (Exception e) {
            logger.error("配置云密码机异常", e);
            return Result.failure(ErrorEnum.HSM_CONFIG_ERROR);
        } finally {
            deleteFiles(files);
        }
        // The crypto instance is loaded only after a NORMAL connection test; its return value is
        // not used.
        GMSSLPkiCryptoInit.getXdjaYunHsmInstance();
        return saveHsmType(1, true);
    }

    @Override
    public Result testHsmConnect(String ip, int port, String signCertPwd, String encCertPwd, MultipartFile signCert, MultipartFile encCert, MultipartFile certChain) {
        File[] files = null;
        try {
            files = toTempFiles(signCert, encCert, certChain);
            return toResult(GMSSLYunHsmUtils.testConnect(ip, port, signCertPwd, encCertPwd,
                    files[0].getPath(), files[1].getPath(), files[2].getPath()));
        } catch (Exception e) {
            logger.error("测试云密码机连接异常", e);
            return Result.failure(ErrorEnum.HSM_CONNECT_ERROR);
        } finally {
            deleteFiles(files);
        }
    }

    @Override
    public Result initAliHsmServer(String ip, int port) {
        // The Alibaba Cloud type goes through the generic HSM utility with the aliyun model; this
        // path loads no crypto instance before saving type 3.
        YunHsmExceptionEnum status = GMSSLHsmUtils.initYunHsmConfigAndTestConnect(ip, port, ALI_HSM_MODEL);
        if (YunHsmExceptionEnum.NORMAL != status) {
            return toResult(status);
        }
        return saveHsmType(3, true);
    }

    @Override
    public Result testAliHsmConnect(String ip, int port) {
        return toResult(GMSSLHsmUtils.testConnect(ip, port, ALI_HSM_MODEL));
    }

    /**
     * 用当前配置测试已配置密码机的连通性
     */
    @Override
    public Result testHsmConnect() {
        // Reads the in-memory type; null means no type has been saved.
        Integer isHsm = CommonVariable.getIsHsm();
        if (null == isHsm) {
            return Result.failure(ErrorEnum.HSM_CONFIG_ERROR);
        }
        switch (isHsm) {
            case 1:
                // Type 1's check returns a boolean, while types 2 to 4 return a status enum; type
                // 0 and unknown values fall to the default branch.
                return GMSSLYunHsmUtils.testConnect() ? Result.success() : Result.failure(ErrorEnum.HSM_CONNECT_ERROR);
            case 2:
                return toResult(GMSSLSancHsmUtils.testConnect());
            case 3:
                return toResult(GMSSLHsmUtils.testConnect());
            case 4:
                return toResult(GMSSLAmazonHsmUtils.testConnect());
            default:
                return Result.failure(ErrorEnum.HSM_CONFIG_ERROR);
        }
    }

    /**
     * 初始化时选择不使用密码机（软算法）
     */
    @Override
    public Result isHsm() {
        // Switches crypto to the BC software provider before recording type 0 and moving the
        // wizard to step 1.
        GMSSLPkiCryptoInit.getBCInstance();
        return saveHsmType(0, true);
    }

    /**
     * 配置三未信安密码机；isFirstServer为false时处于初始化向导，保存密码机类型并进入下一步
     */
    @Override
    public Result saveSwxaHsm(String ip, int port, String certPwd, boolean isFirstServer) {
        YunHsmExceptionEnum status = GMSSLSancHsmUtils.initConfigAndTestConnect(ip, port, certPwd, false);
        if (YunHsmExceptionEnum.NORMAL != status) {
            return toResult(status);
        }
        try {
            GMSSLPkiCryptoInit.getSancHsmInstance();
        } catch (Exception e) {
            logger.error("加载三未信安密码机异常", e);
            return Result.failure(ErrorEnum.HSM_CONNECT_ERROR);
        }
        // isFirstServer false means the init wizard is running, so nextStep becomes true and the
        // step advances to 1.
        return saveHsmType(2, !isFirstServer);
    }

    @Override
    public Result testSwxaHsmConnect(String ip, int port, String certPwd, boolean isFirstServer) {
        return toResult(GMSSLSancHsmUtils.testConnect(ip, port, certPwd, true));
    }

    /**
     * 当前密码机配置信息
     */
    @Override
    public Result getHsmInfo() {
        HsmInfoVO hsmInfoVO = new HsmInfoVO();
        Integer isHsm = CommonVariable.getIsHsm();
        try {
            // For types 0 and 4, or when no type is set, an empty HsmInfoVO is returned with
            // success.
            if (null != isHsm && 1 == isHsm) {
                hsmInfoVO.setYunHsmInfoEntry(GMSSLYunHsmUtils.getYunHsmInfo());
            } else if (null != isHsm && 2 == isHsm) {
                Properties properties = new Properties();
                // Reads the ip and port properties from the vendor config file; a missing file or
                // a non-numeric port is caught below as HSM_GET_DETAILS_ERROR.
                try (InputStream in = new FileInputStream(GMSSLSancConnectionUtils.getConfigPath(false))) {
                    properties.load(in);
                }
                SancHsmInfoEntryVO sancHsmInfoEntryVO = new SancHsmInfoEntryVO();
                sancHsmInfoEntryVO.setIp(properties.getProperty("ip"));
                sancHsmInfoEntryVO.setPort(Integer.parseInt(properties.getProperty("port")));
                hsmInfoVO.setSancHsmInfoEntry(sancHsmInfoEntryVO);
            } else if (null != isHsm && 3 == isHsm) {
                HsmInfoEntry hsmInfoEntry = GMSSLHsmUtils.getConfigInfo();
                AliHsmEntryVO aliHsmEntryVO = new AliHsmEntryVO();
                aliHsmEntryVO.setIp(hsmInfoEntry.getIp());
                aliHsmEntryVO.setPort(hsmInfoEntry.getPort());
                aliHsmEntryVO.setHsmModel(ALI_HSM_MODEL);
                hsmInfoVO.setAliHsmEntryVO(aliHsmEntryVO);
            }
        } catch (Exception e) {
            logger.error("读取密码机配置异常", e);
            return Result.failure(ErrorEnum.HSM_GET_DETAILS_ERROR);
        }
        return Result.success(hsmInfoVO);
    }

    /**
     * 保存密码机类型；nextStep为true时初始化步骤进入1
     */
    private Result saveHsmType(int isHsm, boolean nextStep) {
        try {
            // The config row must already exist; a missing or blank config.json yields
            // CONFIG_JSON_FILE_OPERATION_ERROR.
            Config config = systemService.getConfigFile("config.json");
            if (null == config) {
                return Result.failure(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            }
            config.setIsHsm(isHsm);
            if (nextStep) {
                config.setInitStep(1);
            }
            // Persisted before the in-memory values change, so a failed write leaves
            // CommonVariable untouched.
            systemService.updateConfigFile(config);
            CommonVariable.setConfig(config);
            CommonVariable.setIsHsm(isHsm);
        } catch (Exception e) {
            logger.error("保存密码机配置异常", e);
            return Result.failure(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
        }
        return Result.success();
    }

    /**
     * 上传的签名证书、加密证书、证书链写入临时文件
     */
    private File[] toTempFiles(MultipartFile... uploads) throws IOException {
        // On any failure partway through, the files created so far are deleted and the exception
        // is rethrown; the caller then still holds null, so its finally block deletes nothing
        // twice.
        File[] files = new File[uploads.length];
        try {
            for (int i = 0; i < uploads.length; i++) {
                // The prefix is hsm, and a null suffix gives the default .tmp in the default temp
                // directory.
                files[i] = File.createTempFile("hsm", null);
                uploads[i].transferTo(files[i]);
            }
        } catch (IOException | RuntimeException e) {
            deleteFiles(files);
            throw e;
        }
        return files;
    }

    private void deleteFiles(File[] files) {
        if (files != null) {
            for (File file : files) {
                // A failed delete is only logged and never interrupts the caller.
                if (file != null && !file.delete()) {
                    logger.warn("删除临时文件失败：{}", file);
                }
            }
        }
    }

    /**
     * Every status other than NORMAL collapses to HSM_CONNECT_ERROR; the specific status is kept
     * only in the log.
     */
    private Result toResult(YunHsmExceptionEnum status) {
        if (YunHsmExceptionEnum.NORMAL == status) {
            return Result.success();
        }
        logger.error("密码机连接失败：{}", status.value);
        return Result.failure(ErrorEnum.HSM_CONNECT_ERROR);
    }
}

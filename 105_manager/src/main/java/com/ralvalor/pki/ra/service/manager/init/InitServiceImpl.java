/*
 * Drives the device's first-time setup as a numbered step sequence kept in a JSON config (isInit,
 * initStep and isReboot) and read or written through SystemService. Each operation checks the
 * stored step and advances it. genEncryptKey runs at step 3 and moves to 4. authorizeAdmin runs at
 * step 4 for role 1 (moving to 5) and at step 5 for role 2 (moving to 6). initRaSystem marks setup
 * finished at step 7, and restartTomcat then runs the restart script. initDeviceRecover wipes the
 * config, certificate and role tables, static CommonVariable state, files and Redis, but only
 * while isInit is not 1.
 */
package com.ralvalor.pki.ra.service.manager.init;

import com.ralvalor.pki.apache.client.utils.ApacheClientHttpUtils;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.exception.ServiceException;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLKeKUtils;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.file.FileUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.InitDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.system.SystemService;
import com.ralvalor.pki.security.service.SecurityService;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class InitServiceImpl implements InitService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    InitDao initDao;

    @Autowired
    SecurityService securityService;

    @Autowired
    CaBusinessManager caBusinessManager;

    @Autowired
    AdminCertDao adminCertDao;

    @Autowired
    SystemService systemService;

    /**
     * Read once from the catalina.home system property when the bean is built; restartTomcat
     * appends "/bin/restart.sh" to it.
     */
    private String tomcatPath = System.getProperty("catalina.home");

    /**
     * Returned by initRaSystem so the client knows which HTTPS port to switch to after the
     * restart.
     */
    @Value("${ra.system.https.port}")
    private String httpsPort;

    @Value("${ra.system.http.port}")
    private String httpPort;

    @Autowired
    private RedisClient redisClient;


    /**
     * 功能描述: 是否初始化
     *
     * @return com.ralvalor.pki.ra.core.common.Result
     */
    public Result isInitialized() {
        Result result = new Result();
        int isInit;
        try {
            // A null config and any exception both map to the same error, so callers cannot tell a
            // missing file from a read failure.
            Config config = systemService.getConfigFile("config.json");
            if (null == config) {
                result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
                return result;
            }
            isInit = config.getIsInit();
        } catch (Exception e) {
            logger.error("获取是否初始化读取配置文件异常", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }

        // Stores the raw flag; initDeviceRecover treats 1 as "already initialized".
        result.setInfo(isInit);
        return result;
    }

    /**
     * 描述: 修改设备是否初始化状态
     *
     * @param isInit
     */
    public Result updateDeviceInitStatus(Integer isInit) {
        Result result = new Result();
        try {
            // Unlike the other methods, this goes straight through Config with the global config
            // path instead of SystemService's "config.json" accessors.
            Config config = Config.getConfig(PathConstants.GLOBAL_CONF_FILE_PATH);
            if (null == config) {
                result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
                return result;
            }
            config.setIsInit(isInit);
            Config.saveConfig(config, PathConstants.GLOBAL_CONF_FILE_PATH);
        } catch (Exception e) {
            logger.error("修改初始化状态操作异常", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }
        return result;
    }


    /**
     * 描述: 修改初始化步数
     *
     * @param initStep
     */
    @Override
    public Result updateInitStep(int initStep) {
        Result result = new Result();
        try {
            Config config = systemService.getConfigFile("config.json");
            if (null == config) {
                result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
                return result;
            }
            // This is the single place where other methods advance the wizard; authorizeAdmin
            // returns this method's Result as its own.
            config.setInitStep(initStep);
            systemService.updateConfigFile(config);
        } catch (Exception e) {
            logger.error("记录步骤数异常", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }
        return result;
    }


    /**
     * 描述: 获取步骤数
     */
    @Override
    public Result getOperateStep() {
        Result result = new Result();
        int initStepId;
        try {
            Config config = systemService.getConfigFile("config.json");
            if (null == config) {
                result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
                return result;
            }
            // The value is autoboxed into the Result, so callers compare it with Integer.equals,
            // for example getInfo().equals(3).
            initStepId = config.getInitStep();
        } catch (Exception e) {
            logger.error("获取步骤数异常", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }
        result.setInfo(initStepId);
        return result;
    }

    /**
     * 描述: 重新开始初始化方法
     */
    public Result initDeviceRecover() {

        Result result = new Result();
        //1.将配置文件初始化
        try {
            Config config = systemService.getConfigFile("config.json");
            if (null == config) {
                result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
                return result;
            }
            int init = config.getIsInit();
            // Refuses to wipe a finished installation; everything below runs only when isInit is
            // not 1.
            if (1 == init) {
                logger.info("系统已经初始化");
                result.setError(ErrorEnum.SYSTEM_IS_INIT_TRUE);
                return result;
            }
            // Zeroing the step sends the wizard back to its start, and the reset is saved before
            // any table is cleared.
            config.setIsInit(0);
            config.setInitStep(0);
            config.setIsReboot(0);
            systemService.updateConfigFile(config);
        } catch (Exception e) {
            logger.error("重新开始初始化重置配置文件异常", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }


        //2.清空ra_cert表记录
        try {
            // Each table is cleared in its own try, and the first failure returns at once, so
            // earlier deletions and the config reset stay in place.
            initDao.deleteRaCert();
        } catch (Exception e) {
            logger.error("重新开始初始化清空ra_cert表异常", e);
            result.setError(ErrorEnum.RECOVER_INIT_DB_OPERATION_ERROR);
            return result;
        }

        //3.清空ca_cert表记录
        try {
            initDao.deleteCACert();
        } catch (Exception e) {
            logger.error("重新开始初始化清空ca_cert表异常", e);
            result.setError(ErrorEnum.RECOVER_INIT_DB_OPERATION_ERROR);
            return result;
        }

        //4.清空admin_cert表记录
        try {
            initDao.deleteAdminCert();
        } catch (Exception e) {
            logger.error("重新开始初始化清空admin_cert表异常", e);
            result.setError(ErrorEnum.RECOVER_INIT_DB_OPERATION_ERROR);
            return result;
        }

        //5.清空admin_role表记录
        try {
            initDao.deleteAdminRole();
        } catch (Exception e) {
            logger.error("重新开始初始化清空admin_role表异常", e);
            result.setError(ErrorEnum.RECOVER_INIT_DB_OPERATION_ERROR);
            return result;
        }

        //6.将内存中登录信息置空
        try {
            // Overwrites the config just saved with Config.getConfigInit(); a failure here is
            // reported as DECRYPT_ENCRYPT_INFO_ERROR, not as a config file error.
            systemService.updateConfigFile(Config.getConfigInit());
        } catch (Exception e) {
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
            return result;
        }
        CommonVariable.clear();
        // Dropping the shared static HTTP client together with CommonVariable leaves no login or
        // connection state from the abandoned setup in memory.
        ApacheClientHttpUtils.client = null;

        //7,清空 三员信息 超级CA证书 缓存数据
        FileUtils.deleteFile(new File(PathConstants.SOFT_ALG_FOLDER_PATH));
        FileUtils.deleteFile(new File(PathConstants.SUPER_CA_CERTS_FILE_PATH));
        redisClient.flushAll();
        return result;
    }


    /**
     * 描述: 管理员登录授权
     */
    public Result authorizeAdmin(String signSn, String password, int adminRole) {
        Result result = new Result();
        AdminCertDO adminCertDO = null;
        //判断当前步骤是第几步 防止乱操作
        Result operateStep = getOperateStep();
        logger.info("当前初始化步骤为========" + operateStep.getInfo());
        if (1 == adminRole && !operateStep.getInfo().equals(4)) {
            logger.info("初始化步骤数错误");
            result.setError(ErrorEnum.INIT_STEP_ERROR);
            return result;
        }

        if (2 == adminRole && !operateStep.getInfo().equals(5)) {
            logger.info("初始化步骤数错误");
            result.setError(ErrorEnum.INIT_STEP_ERROR);
            return result;
        }

        //判断该sn 是否已经完成授权
        try {
            //SN+证书类型
            adminCertDO = adminCertDao.getAdminCertInfo(signSn, 2);
        } catch (Exception e) {
            logger.info("该sn【{}】未进行过授权，将进行授权操作！", signSn);
        }

        if (adminCertDO != null) {
            result.setError(ErrorEnum.THIS_ADMIN_SIGN_SN_HAD_AUTHORIZE);
            return result;
        }


        //请求CA
        Result caResult = caBusinessManager.raAdminLoginAuthen(signSn);
        if (!caResult.isSuccess()) {
            // A failing CA result is returned unchanged, so its error reaches the caller.
            return caResult;
        }
        Map<String, Object> map = (Map<String, Object>) caResult.getInfo();

        logger.info("CA返回的认证信息 ============ " + JsonUtils.object2Json(map));

        if (CollectionUtils.isEmpty(map)) {
            result.setError(ErrorEnum.CA_RETURN_ADMIN_AUTHEN_INFO_IS_EMPTY);

            return result;
        }
        //判断是否具有该级别管理员权限
        int adminType = (int) map.get("adminType");
        if (adminType != adminRole) {
            result.setError(ErrorEnum.AUTHEN_ADMIN_ROLE_IS_ERROR);

            return result;
        }
        //判断该管理员证书状态
        int signCertStatus = (int) map.get("signCertStatus");
        // Only status 1 passes; any other certificate status stops authorization before anything
        // is saved.
        if (1 != signCertStatus) {
            result.setError(ErrorEnum.ADMIN_CERT_STATUS_IS_NOT_NORMAL);

            return result;
        }

        String signCert = (String) map.get("signCertData");
        String encCert = (String) map.get("encCertData");

        Result ret = null;
        try {
            //签名证书保存
            ret = (Result) securityService.authorizationAdminInfo(password, signCert, encCert, adminRole, signCertStatus);
        } catch (NamingException e) {
            logger.error("授权管理员异常 ", e);
            throw new ServiceException("授权管理员异常", e);
        }

        if (!ret.isSuccess()) {
            result.setError(ret.getError());
            return result;
        }

        // Role 1 moves the wizard from 4 to 5 so the role 2 admin can be authorized next; every
        // other role writes step 6.
        if (1 == adminRole) {
            result = updateInitStep(5);
        } else {
            result = updateInitStep(6);
        }

        return result;
    }

    /**
     * 描述: 重启RA系统
     */
    public Result initRaSystem() {
        Result result = new Result();
        try {
            Config config = systemService.getConfigFile("config.json");
            if (null == config) {
                result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);

                return result;
            }
            //修改是否重启为是
            config.setIsReboot(1);
            //修改初始化状态为是
            config.setIsInit(1);
            //步骤数为7
            config.setInitStep(7);
            systemService.updateConfigFile(config);
        } catch (Exception e) {
            logger.error("系统重启修改配置文件异常", e);

            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);


            return result;
        }

        logger.info("HTTPs端口：" + httpsPort + " 请跳转");
        // The port is returned as its configured string, not parsed.
        result.setInfo(httpsPort);

        return result;
    }


    /**
     * 描述: 重启Tomcat
     */
    public Result restartTomcat() {
        Result result = new Result();
        logger.info("================tomcatPath " + tomcatPath);
        try {
            // The script runs on a separate thread after a 900 ms pause, which lets this method
            // return its success Result before the container restarts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(900);
                        Runtime.getRuntime().exec(tomcatPath + "/bin/restart.sh");
                    } catch (InterruptedException e) {
                        logger.error("重启系统异常 ", e);
                        // Restores the interrupt flag after logging so the interruption is not
                        // lost.
                        Thread.currentThread().interrupt();
                    } catch (IOException e) {
                        logger.error("重启系统异常 ", e);
                    }
                }
            }).start();

        } catch (Exception e) {
            // Only a failure to create or start the thread reaches this branch; an exec failure
            // inside the thread is only logged, and the caller still receives success.
            logger.error("重启tomcat失败");
            result.setError(ErrorEnum.RESTART_TOMCAT_ERROR);

            return result;
        }

        return Result.success();
    }


    /**
     * 描述: 获取系统算法类型
     *
     * @return 1，表示国际算法，2，表示国密算法，3，表示其他算法
     */
    public Result getSystemKeyAlgName() {
        // A blank algorithm name, for example before setup has loaded one, is reported as a
        // failure rather than as code 3.
        String keyAlgName = CommonVariable.getKeyAlgName();
        if (StringUtils.isBlank(keyAlgName)) {
            logger.error("获取系统算法失败");
            return Result.failure(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
        }
        int alg;
        // Matching ignores case, so "sm2" returns 2, and any other non-blank name such as "ECC"
        // returns 3.
        if ("RSA".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            alg = 1;
        } else if ("SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            alg = 2;
        } else {
            alg = 3;
        }

        return Result.success(alg);
    }


    /**
     * 描述: 生成加密对称密钥
     */
    public Result genLocalEncryptKey() {
        try {
            //生成本地加密对称密钥
            GMSSLRandomUtils.generateRandom(16);
            return Result.success();
        } catch (Exception e) {
            logger.error("生成加密对称密钥失败", e);
            throw new ServiceException("生成加密对称密钥失败", e);
        }
    }


    /**
     * 描述: 生成加密对称密钥
     */
    public Result genEncryptKey(Integer keyIndex) {
        try {
            Result operateStep = getOperateStep();
            // Allowed only at step 3; on a mismatch the step Result itself is returned with
            // INIT_STEP_ERROR set on it.
            if (!operateStep.getInfo().equals(3)) {
                logger.info("初始化步骤数错误");
                operateStep.setError(ErrorEnum.INIT_STEP_ERROR);
                return operateStep;
            }
            Config config = systemService.getConfigFile("config.json");
            if (null == config) {
                operateStep.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
                return operateStep;
            }
            // The encryption flag and the step are set before the key exists; if a later line
            // throws, the in-memory flag stays changed while the config keeps its old step,
            // because it is never saved.
            CommonVariable.setIsEncrypt(Constants.DATA_IS_ENCRYPTION_1);
            config.setInitStep(4);
            byte[] keyValue;
            //设备加密
            if (1 == CommonVariable.getIsHsm() || 3 == CommonVariable.getIsHsm()) {
                config.setEncryptKeyIndex(keyIndex);
                CommonVariable.setEncryptKeyIndex(keyIndex);
                keyValue = GMSSLKeKUtils.generateKeyWithKeKBySM4ECB(keyIndex);
            } else {//随机数加密
                keyValue = GMSSLRandomUtils.generateRandom(16);
            }
            // Memory keeps the Base64 key as it is, but the config receives only the form returned
            // by HsmUtils.getEncryptKey.
            CommonVariable.setEncryptKey(Base64.toBase64String(keyValue));
            //保存密钥 已经加密
            String encryptKey = HsmUtils.getEncryptKey(Base64.toBase64String(keyValue));
            config.setEncryptKey(encryptKey);
            //加密初始化配置文件
            config = HsmUtils.cryptConfigRaPwd(true, config);
            systemService.updateConfigFile(config);
            return Result.success();
        } catch (Exception e) {
            logger.error("生成加密对称密钥失败", e);
            throw new ServiceException("生成加密对称密钥失败", e);
        }
    }
}

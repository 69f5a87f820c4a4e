/*
 * Runs once at application startup to set up process-wide database and crypto state. It first
 * stores the database type from the Spring Environment in Constants.SYSTEM_DATABASE_TYPE, then
 * reads config.json through SystemService. Only when the config's initStep is non-zero does it
 * create a GMSSL instance, choosing the factory method by the CommonVariable.getIsHsm() value 1 to
 * 4. Any other value, or initStep 0, loads nothing and only logs.
 */
package com.ralvalor.pki.ra.middleware.manager;

import com.ralvalor.pki.backup.util.ConfigUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.config.AwsHsmConf;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.service.manager.system.SystemService;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class MiddlewareInitRunner implements CommandLineRunner {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SystemService systemService;

    @Autowired
    private Environment environment;

    @Override
    public void run(String... args) throws Exception {

        //获取数据库类型
        Constants.SYSTEM_DATABASE_TYPE = ConfigUtils.getSystemDatabaseType(environment);
        logger.info("数据库类型为:{} 获取成功！",Constants.SYSTEM_DATABASE_TYPE);

        //加载GMSSL实例
        //1、判断是否初始化，没有初始化，记录日志提醒，不加载GMSSL
        //2、已初始化则按密码机类型加载GMSSL
        Config config = systemService.getConfigFile("config.json");

        // initStep 0 skips all loading; for example, initStep 2 with isHsm 3 calls
        // getHsmInstance().
        if (0 != config.getInitStep()) {
            logger.info("密码机已初始化完成，加载GMSSL！");
            if (2 == CommonVariable.getIsHsm()) {
                GMSSLPkiCryptoInit.getSancHsmInstance();
            } else if (1 == CommonVariable.getIsHsm()) {
                // 实例化密码机对象
                GMSSLPkiCryptoInit.getXdjaYunHsmInstance();
            } else if (3 == CommonVariable.getIsHsm()) {
                GMSSLPkiCryptoInit.getHsmInstance();
            } else if (4 == CommonVariable.getIsHsm()) {
                // Type 4 needs credentials from the config. The password is stored Base64-encoded,
                // decoded to bytes, then turned into a String with the platform default charset. A
                // missing AwsHsmConf logs an error but does not stop startup.
                AwsHsmConf awsHsmConf = config.getAwsHsmConf();
                if ( null != awsHsmConf) {
                    GMSSLPkiCryptoInit.getAmazonHsmInstance(awsHsmConf.getCuAccount(), new String(Base64.decode(awsHsmConf.getCuPwd())));
                    logger.info("系统启动时，亚马逊密码机对应GMSSL实例加载成功");
                } else {
                    logger.error("系统启动时，亚马逊密码机对应GMSSL实例加载失败，请检查系统配置！！！");
                }
            }
        } else {
            logger.info("密码机暂未初始化！");
        }
    }
}

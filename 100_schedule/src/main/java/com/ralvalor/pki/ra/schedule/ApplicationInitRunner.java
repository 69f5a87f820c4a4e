/*
 * Runs once after Spring Boot finishes starting and prepares the node in a fixed order. It stores
 * the database type in a shared constant, reads config.json and, when its init step is nonzero,
 * loads the crypto instance chosen by CommonVariable.getIsHsm(). It then calls
 * ApplicationInitService to register CPU monitoring, backup, archive and periodic audit schedules.
 * After that it clears error backup records through BackupService and starts the subscriber thread
 * last.
 */
package com.ralvalor.pki.ra.schedule;

import com.ralvalor.pki.backup.service.manager.BackupService;
import com.ralvalor.pki.backup.util.ConfigUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.config.AwsHsmConf;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.schedule.service.ApplicationInitService;
import com.ralvalor.pki.ra.schedule.subscriber.SubscriberThread;
import com.ralvalor.pki.ra.service.manager.system.SystemService;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class ApplicationInitRunner implements ApplicationRunner {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationInitRunner.class);

    @Autowired
    private BackupService backupService;

    @Autowired
    private ApplicationInitService applicationInitService;

    @Autowired
    private SubscriberThread subscriberThread;

    @Autowired
    SystemService systemService;

    @Autowired
    private Environment environment;

    @Override
    public void run(ApplicationArguments args) {
        try {
            //初始化获取系统数据库类型
            Constants.SYSTEM_DATABASE_TYPE = ConfigUtils.getSystemDatabaseType(environment);
            logger.info("数据库类型为:{} 获取成功！", Constants.SYSTEM_DATABASE_TYPE);

            // The config is read once and reused: its init step gates crypto loading, and for
            // value 4 the same object also supplies the account and password.
            Config config = systemService.getConfigFile("config.json");
            //判断密码机是否初始化完成,初始化完成加载GMSSL
            if (0 != config.getInitStep()) {
                logger.info("密码机已初始化完成，加载GMSSL！");
                // Values 1 to 4 each select one instance loader; any other value loads nothing and
                // startup carries on.
                if (2 == CommonVariable.getIsHsm()) {
                    GMSSLPkiCryptoInit.getSancHsmInstance();
                } else if (1 == CommonVariable.getIsHsm()) {
                    GMSSLPkiCryptoInit.getXdjaYunHsmInstance();
                } else if (3 == CommonVariable.getIsHsm()) {
                    GMSSLPkiCryptoInit.getHsmInstance();
                } else if (4 == CommonVariable.getIsHsm()) {
                    AwsHsmConf awsHsmConf = config.getAwsHsmConf();
                    if (null != awsHsmConf) {
                        // The stored password is Base64-decoded and turned into a String with the
                        // platform default charset before it is passed on.
                        GMSSLPkiCryptoInit.getAmazonHsmInstance(awsHsmConf.getCuAccount(), new String(Base64.decode(awsHsmConf.getCuPwd())));
                        logger.info("系统启动时，亚马逊密码机对应GMSSL实例加载成功");
                    } else {
                        logger.error("系统启动时，亚马逊密码机对应GMSSL实例加载失败，请检查系统配置！！！");
                    }
                }
            } else {
                logger.info("密码机暂未初始化！");
            }

            logger.info("cpu资源监控开始");
            // In cluster deployments this call and initBackupConfig only log and register nothing.
            applicationInitService.monitorCpuForQuarter();

            logger.info("加载定时备份配置文件");
            applicationInitService.initBackupConfig();

            logger.info("加载审计日志归档配置文件");
            applicationInitService.initArchiveConfig();

            logger.info("加载审计日志审计周期配置文件");
            applicationInitService.initPeriodAuditConfig();

            logger.info("处理异常备份记录");
            // The returned count of cleared records is only logged, and only at debug level.
            int count = backupService.cleanErrorBackup();
            if (logger.isDebugEnabled()) {
                logger.debug("处理异常备份记录:清除记录数[{}]", count);
            }

            logger.info("启动订阅线程");
            // Started after every schedule above has been registered.
            subscriberThread.start();
        } catch (Exception e) {
            logger.error("加载备份配置文件失败", e);
            // Any exception from the steps above, including crypto loading, stops the JVM with
            // status 1 instead of leaving the node half initialised.
            System.exit(1);
        }
    }
}

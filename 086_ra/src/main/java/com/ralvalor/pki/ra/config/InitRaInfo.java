/*
 * Runs once after Spring Boot startup as a CommandLineRunner. It stores the database type read
 * from the environment in the shared static Constants.SYSTEM_DATABASE_TYPE. It then reads
 * config.json through SystemService and, only when the saved init step is non-zero, loads the
 * GMSSL crypto instance that matches CommonVariable.getIsHsm().
 */
package com.ralvalor.pki.ra.config;

import com.ralvalor.pki.backup.util.ConfigUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.service.manager.system.SystemService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class InitRaInfo implements CommandLineRunner {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
    @Autowired
    private SystemService systemService;
    
    @Autowired
    private Environment environment;

    @Value("${system.flag}")
	private String systemFlag;

    @Override
    public void run(String... args) throws Exception {
    	
    	// The type goes into a static field so code elsewhere reads the same value; it is set even
    	// when the init step below is zero.
    	int databaseType = ConfigUtils.getSystemDatabaseType(environment);
        Constants.SYSTEM_DATABASE_TYPE = databaseType;
    	logger.info("数据库类型为:{} 获取成功！", Constants.SYSTEM_DATABASE_TYPE);
    	
    	Config config = systemService.getConfigFile("config.json");
    	// An init step of 0 skips loading any crypto instance, and any other value counts as
    	// initialised. An isHsm value other than 1, 2 or 3 matches no branch and loads nothing.
    	if(0 != config.getInitStep()){
    		logger.info("密码机已初始化完成，加载GMSSL！");
    		if(2 == CommonVariable.getIsHsm()){
    			//hsm服务器密码机
    			GMSSLPkiCryptoInit.getSancHsmInstance();
    		}else if(1 == CommonVariable.getIsHsm()){
    			//云密码机
    			GMSSLPkiCryptoInit.getXdjaYunHsmInstance();
    		}else if (3 == CommonVariable.getIsHsm()){
				GMSSLPkiCryptoInit.getHsmInstance();
			}
    	}else {
    		logger.info("密码机暂未初始化！");
    	}
    }
}

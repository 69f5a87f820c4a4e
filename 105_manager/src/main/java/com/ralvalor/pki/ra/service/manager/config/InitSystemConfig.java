/*
 * Runs once at startup, after the Spring context is ready, and registers the custom DN OIDs given
 * in the dn.custom.oids property. Each comma-separated OID is added to both RFC4519StyleUpperCase
 * and DnUtil. A failing OID is logged and the loop moves on, and a final log line reports full or
 * partial success.
 */
package com.ralvalor.pki.ra.service.manager.config;

import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.RFC4519StyleUpperCase;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class InitSystemConfig implements CommandLineRunner {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * 配置RDN自定义OID
     */
    private static final String CUSTOM_DN_OID = "dn.custom.oids";

    /**
     * 获取系统初始配置属性
     */
    @Autowired
    private Environment env;

    @Override
    public void run(String... args) throws Exception {
        //1.向系统支持DN关键字范围内增加自定义OID，多个OID以逗号分隔
        String oids = env.getProperty(CUSTOM_DN_OID);
        initCustomDnOid(oids);
    }


    private void initCustomDnOid(String oids) {
        // A missing or blank property registers nothing and returns early.
        if (StringUtils.isBlank(oids)) {
            logger.info("==>向系统支持DN关键字范围内增加自定义OID成功，系统未配置任何DN自定义OID，[OIDs={}]", oids);
            return;
        }
        // Empty tokens are dropped ("a,,b" gives two OIDs), but spaces around an OID are kept.
        String[] oidArry = StringUtils.split(oids, ",");
        boolean allAdded = true;
        for (String oid : oidArry) {
            try{
                // If this call throws, DnUtil is not tried for the same OID; if the next call
                // throws, this registration stays in place.
                RFC4519StyleUpperCase.addCustomOidRDN(oid);
                DnUtil.addCustomOidRDN(oid);
            }catch (Exception e) {
                allAdded = false;
                logger.error("==>向系统支持DN关键字范围内增加自定义OID异常，当前添加的OID为{} ，系统配置的OIDs为{}", oid, oids, e);
            }
        }
        if (allAdded) {
            logger.info("==>向系统支持DN关键字范围内增加自定义OID成功，系统配置的OIDs为{}", oids);
        } else {
            logger.warn("==>向系统支持DN关键字范围内增加自定义OID部分失败，系统配置的OIDs为{}", oids);
        }
    }

}

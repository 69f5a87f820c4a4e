/*
 * Looks up a business system's trusted certificate by serial number through Redis. The database
 * record is cached as JSON for one day. A miss is cached as a single space for one minute, so
 * repeated lookups of an unknown serial do not reach the database each time. delCustomerSysCert
 * drops the entry so the next lookup reloads it.
 */
package com.ralvalor.pki.ra.cache;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.CustomerCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysCertDO;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Description: 业务系统信任证书的缓存
 */
@Component
public class CustomerSysCertCache {

    private static final Logger logger = LoggerFactory.getLogger(CustomerSysCertCache.class);

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private CustomerCertDao customerCertDao;

    private static final int SYS_CERT_EXPIRE_TIME = 60 * 60 * 24; // 超时时间为1天

    private static final int SYS_CERT_NULL_EXPIRE_TIME = 60; // 超时时间为1分钟

    /**
     * 根据证书序列号获取系统信任证书
     *
     * @param sn 信任证书序列号
     * @return 系统信任证书, 未获取到时为null
     */
    public CustomerSysCertDO getCustomerSysCert(String sn) {
        String key = MessageFormat.format("ra:cache:sys:cert:{0}", sn);
        String value = redisClient.get(key);
        CustomerSysCertDO customerCert;
        // isEmpty means no key at all; the " " marker is non-empty but blank, which the next
        // branch treats as a cached miss.
        if (StringUtils.isEmpty(value)) {
            customerCert = customerCertDao.getCustomerCert(sn);
            if (customerCert == null) {
                // With the 60-second expiry, a certificate later added to the database is found
                // again within a minute.
                redisClient.set(key, " ", SYS_CERT_NULL_EXPIRE_TIME);
            } else {
                value = JsonUtils.object2Json(customerCert);
                redisClient.set(key, value, SYS_CERT_EXPIRE_TIME);
            }
        } else if (StringUtils.isBlank(value)) {
            customerCert = null;
        } else {
            customerCert = JsonUtils.json2Object(value, CustomerSysCertDO.class);
        }
        return customerCert;
    }

    public void delCustomerSysCert(String sn) {
        String key = MessageFormat.format("ra:cache:sys:cert:{0}", sn);
        redisClient.del(key);
    }

}

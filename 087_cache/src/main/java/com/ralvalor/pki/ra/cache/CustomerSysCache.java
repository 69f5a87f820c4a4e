/*
 * Caches per-business-system data in Redis: the issued-certificate count, the allowed-certificate
 * limit, and two scope lists. On a cache miss it falls back to the DAOs. At startup every system's
 * issued count is seeded from the database. After that the count changes only in Redis, under a
 * per-system JVM monitor plus a Redis lock, so a limit check and its increment happen as one step.
 * Cached limits and scope lists expire after seven days, and the delete methods drop them so the
 * next read reloads them; issued-count keys are written without an expiry.
 */
package com.ralvalor.pki.ra.cache;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.ra.manager.dao.CustomerDao;
import com.ralvalor.pki.ra.manager.dao.CustomerSysScopeDao;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysDO;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Description:  业务系统表的缓存
 */
@Component
public class CustomerSysCache {
    private static Logger logger = LoggerFactory.getLogger(CustomerSysCache.class);

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private CustomerDao customerDao;

    @Autowired
    private CustomerSysScopeDao sysScopeDao;

    /**
     * One monitor object per system number, shared by every instance of this class and filled
     * lazily by getLockObj.
     */
    private static HashMap<String, Object> objMap = new HashMap<>();

    /**
     * 604800 seconds, used for the limit and scope keys.
     */
    private static final int SYS_NUMBER_ABOUT_EXPIRE_TIME = 60 * 60 * 24 * 7; // 超时时间为7天

    @PostConstruct
    public void initForGetIssuedNum() {
        // Writing "0" for every system before applying the counts means a system absent from the
        // count map still gets a key and reads as 0 instead of -1.
        List<String> allCustomerSysNumber = customerDao.getAllCustomerSysNumber();
        allCustomerSysNumber.forEach(s -> {
            String keyStr = MessageFormat.format("ra:cache:sys:issued:{0}", s);
            redisClient.set(keyStr, "0");
        });
        Map<String, Long> map = customerDao.getCustomerIssuedCert();
        map.forEach((key, value) -> {
            String keyStr = MessageFormat.format("ra:cache:sys:issued:{0}", key);
            logger.info("customer_issued_num: {}    {}", key, value);
            redisClient.set(keyStr, "" + value);
        });
    }

    /**
     * 获取系统已签发证书的数量
     *
     * @param sysNumber 业务系统标识
     * @return 返回 -1 说明缓存中不存在该系统的已签发数量
     */
    public int getSysIssuedNum(String sysNumber) {
        String keyStr = MessageFormat.format("ra:cache:sys:issued:{0}", sysNumber);
        String s = redisClient.get(keyStr);
        if (StringUtils.isEmpty(s))
            return -1;

        // The key holds a plain decimal string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(s);
    }

    /**
     * 获取业务系统可签发的证书数量
     * 结果说明：
     * -1 表示 无限制
     * 其他 可签发的数量
     *
     * @param sysNumber 业务系统标识
     * @return 业务系统可签发数量
     */
    public int getSysCanIssuedCertNum(String sysNumber) {
        // On a miss the limit comes from the database record, and a null certCount becomes -1
        // (unlimited); the result is cached for seven days, so certCount 500 caches "500" and null
        // caches "-1".
        String key = MessageFormat.format("ra:cache:sys:can:issue:{0}", sysNumber);
        String value = redisClient.get(key);
        int num;
        if (StringUtils.isNotEmpty(value)) {
            num = Integer.parseInt(value);
        } else {
            CustomerSysDO customerSys = customerDao.findBySysNum(sysNumber);
            Integer certCount = customerSys.getCertCount();
            if (certCount == null)
                certCount = -1;
            num = certCount;
            redisClient.set(key, num + "", SYS_NUMBER_ABOUT_EXPIRE_TIME);
        }
        return num;
    }

    /**
     * 验证业务系统证书签发数量是否符合要求 不能超过预设的最大值
     * 若符合要求 则将已签发的证书数量增加num
     *
     * @param sysNumber 业务系统标识
     * @param num       要增加的数量
     * @return 是否未超过最大值
     */
    public boolean verifySysLicenseNum(String sysNumber, int num) {
        // The limit is read outside the locks; only the read, check and write of the issued count
        // are locked. Example with limit 10 and issued 8: num 2 gives 10, which is stored, and the
        // call returns true; num 3 gives 11, the count stays 8, and the call returns false.
        int sysCanIssuedCertNum = getSysCanIssuedCertNum(sysNumber);
        if (sysCanIssuedCertNum == -1)
            return true;
        else
            synchronized (getLockObj(sysNumber)) {
                boolean flag = false;
                String keyStr = MessageFormat.format("ra:cache:sys:lock:issued:{0}", sysNumber);
                redisLock(keyStr);

                int sysIssuedNum = getSysIssuedNum(sysNumber);
                // A missing count means startup seeding did not cover this system; the Redis lock
                // is released before throwing so the key is not left held.
                if (sysIssuedNum == -1) {
                    redisClient.releaseLock(keyStr);
                    throw new RuntimeException();
                }
                int newNum = sysIssuedNum + num;
                if (newNum <= sysCanIssuedCertNum) {
                    setSysIssuedNumPri(sysNumber, newNum);
                    flag = true;
                }
                redisClient.releaseLock(keyStr);
                return flag;
            }
    }

    /**
     * 将业务系统签发证书的数量 减去 num 值
     * 若业务系统的已签发数量不存在 那么不进行操作
     *
     * @param sysNumber 业务系统标识
     * @param num       要减去的值
     */
    public void reduceSysLicenseNum(String sysNumber, int num) {
        synchronized (getLockObj(sysNumber)) {
            String keyStr = MessageFormat.format("ra:cache:sys:lock:issued:{0}", sysNumber);
            redisLock(keyStr);

            int sysIssuedNum = getSysIssuedNum(sysNumber);
            if (sysIssuedNum == -1) {
                redisClient.releaseLock(keyStr);
                return;
            }
            // The result is stored without a lower-bound check, so an issued count of 1 reduced by
            // 3 stores -2.
            int newNum = sysIssuedNum - num;
            setSysIssuedNumPri(sysNumber, newNum);
            redisClient.releaseLock(keyStr);
        }
    }

    /**
     * 获取业务系统作用域
     *
     * @param sysNumber 业务系统标识
     * @return 业务系统作用域
     */
    public List<String> getSysScope(String sysNumber) {
        // When the system has no scopes, the cached list holds a single "" entry, so an existing
        // key always means a cached answer, including an empty one; that marker is stripped before
        // returning.
        String keyStr = MessageFormat.format("ra:cache:sys:scope:{0}", sysNumber);
        boolean exists = redisClient.exists(keyStr);
        if (exists) {
            List<String> list = redisClient.lrange(keyStr, 0, -1);
            if (list.size() == 1 && StringUtils.isEmpty(list.get(0))) {
                list.remove(0);
            }
            return list;
        } else {
            List<String> list = sysScopeDao.getSysScopeBySysNumber(sysNumber);
            String[] scopes;
            if (list.size() == 0) {
                scopes = new String[]{""};
            } else {
                scopes = list.toArray(new String[0]);
            }
            // On a miss the database list itself is returned, not the array pushed to Redis.
            pushScopesOnce(keyStr, MessageFormat.format("ra:cache:sys:lock:scope:{0}", sysNumber), scopes);
            return list;
        }
    }

    /**
     * 获取业务系统作用域名称
     *
     * @param sysNumber 业务系统标识
     * @return 业务系统作用域名称列表
     */
    public List<String> getSysNameScope(String sysNumber) {
        // Same flow as getSysScope, but with the name-scope key and its own lock key.
        String keyStr = MessageFormat.format("ra:cache:sys:name:scope:{0}", sysNumber);
        boolean exists = redisClient.exists(keyStr);
        if (exists) {
            List<String> list = redisClient.lrange(keyStr, 0, -1);
            if (list.size() == 1 && StringUtils.isEmpty(list.get(0))) {
                list.remove(0);
            }
            return list;
        } else {
            List<String> sysNameList = sysScopeDao.getSysNameScopeBySysNumber(sysNumber);
            String[] scopes;
            if (sysNameList.size() == 0) {
                scopes = new String[]{""};
            } else {
                scopes = sysNameList.toArray(new String[0]);
            }
            pushScopesOnce(keyStr, MessageFormat.format("ra:cache:sys:lock:name:scope:{0}", sysNumber), scopes);
            return sysNameList;

        }
    }

    /**
     * 删除业务系统作用域缓存
     *
     * @param sysNumber 业务系统标识
     */
    public void deleteSysScope(String sysNumber) {
        String keyStr = MessageFormat.format("ra:cache:sys:scope:{0}", sysNumber);
        redisClient.del(keyStr);
    }

    /**
     * 删除业务系统作用域名称缓存
     *
     * @param sysNumber 业务系统标识
     */
    public void deleteSysNameScope(String sysNumber) {
        String keyStr = MessageFormat.format("ra:cache:sys:name:scope:{0}", sysNumber);
        redisClient.del(keyStr);
    }

    /**
     * 删除允许签发证书数量缓存
     *
     * @param sysNumber 业务系统标识
     */
    public void deleteSysCanIssuedCertNum(String sysNumber) {
        String key = MessageFormat.format("ra:cache:sys:can:issue:{0}", sysNumber);
        redisClient.del(key);
    }

    /**
     * 设置业务系统的已签发证书数量
     * 谨慎使用 该方法在设定值时没有对原值进行判断
     *
     * @param sysNumber 业务系统标识
     * @param num       已签发证书的数量
     */
    public void setSysIssuedNum(String sysNumber, int num) {
        // Takes the same two locks as verifySysLicenseNum and reduceSysLicenseNum, so an overwrite
        // cannot land between another call's read and write.
        synchronized (getLockObj(sysNumber)) {
            String keyStr = MessageFormat.format("ra:cache:sys:lock:issued:{0}", sysNumber);
            redisLock(keyStr);

            setSysIssuedNumPri(sysNumber, num);
            redisClient.releaseLock(keyStr);
        }
    }

    /**
     * Callers hold both locks before calling; the key is written without an expiry.
     */
    private void setSysIssuedNumPri(String sysNumber, int num) {
        String key = MessageFormat.format("ra:cache:sys:issued:{0}", sysNumber);
        redisClient.set(key, num + "");
    }

    /**
     * Synchronized so that concurrent first requests for one system number through this instance
     * receive the same monitor object rather than two separate ones.
     */
    private synchronized Object getLockObj(String sysNumber) {
        if (objMap.containsKey(sysNumber)) {
            return objMap.get(sysNumber);
        }
        Object obj = new Object();
        objMap.put(sysNumber, obj);
        return obj;
    }

    /**
     * Pushes the scopes under the lock, unless another thread cached them first.
     */
    private void pushScopesOnce(String keyStr, String lockKey, String[] scopes) {
        redisLock(lockKey);
        try {
            // Rechecking existence after taking the lock stops two concurrent misses from both
            // appending, which would duplicate every entry because rpush appends.
            if (!redisClient.exists(keyStr)) {
                redisClient.rpush(keyStr, scopes);
                redisClient.expire(keyStr, SYS_NUMBER_ABOUT_EXPIRE_TIME);
            }
        } finally {
            // The lock is released even when rpush or expire throws.
            redisClient.releaseLock(lockKey);
        }
    }

    /**
     * Spins until RedisClient.lock returns true, sleeping 1 ms between tries; there is no overall
     * timeout, so the call waits as long as another holder keeps the key, and an interrupt during
     * the sleep surfaces as a RuntimeException.
     */
    private void redisLock(String keyStr) {
        while (true) {
            Boolean lock = redisClient.lock(keyStr, "1", 10);
            if (lock)
                return;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

}

/*
 * Keeps short-lived lookup entries in Redis for certificate request flows and hands out numeric
 * ids built from Redis counters. Each entry's key is a fixed prefix for its flow plus one id,
 * filled in by MessageFormat: a transId for the normal, tbox and SCEP flows, an applyNo for CA
 * transIds and SCEP public keys, and an sdkTransId for SDK CMP info. Every cache method throws
 * ServiceException when the Redis set reports failure. Most remove methods read the value first
 * and then delete it. The counter methods share one helper that puts a timestamp in front of the
 * counter's last five digits.
 */
package com.ralvalor.pki.ra.service.manager.cache;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.ra.core.exception.ServiceException;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 从redis获取cmptransid
 */
@Service
public class RedisCacheManagerServiceImpl implements RedisCacheManagerService {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private RedisClient redisClient;
    /**
     * Read from the transId.cache.expireTime property and passed to the three-argument set for the
     * normal, tbox, CA and SDK entries; SCEP transIds and public keys are stored with the
     * two-argument set and do not get this value.
     */
    @Value(value = "${transId.cache.expireTime}")
    private int transIdExpireTime;

    /**
     * Maps a transId to its applyNo, so a later reply carrying only the transId can find its
     * request; returns true or throws, never false.
     */
    public Boolean cacheNomalTransId(String transId, String applyNo) {
        String key = MessageFormat.format("ra:cache:transid:normal:{0}", transId);
        boolean success = redisClient.set(key, applyNo, transIdExpireTime);
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    public String removeNomalTransId(String transId){
        String key = MessageFormat.format("ra:cache:transid:normal:{0}", transId);
        //先取
        String value = redisClient.get(key);
        //再删
        if (Long.valueOf(0L).equals(redisClient.del(key))) {
            value = null;
        }
        return value;
    }

    /**
     * Same as the normal flow but under the tbox prefix, so equal transIds from the two flows do
     * not overwrite each other.
     */
    public Boolean cacheTboxTransId(String transId, String applyNo) {
        String key = MessageFormat.format("ra:cache:transid:tbox:{0}", transId);
        boolean success = redisClient.set(key, applyNo,transIdExpireTime);
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    public String removeTboxTransId(String transId) {
        String key = MessageFormat.format("ra:cache:transid:tbox:{0}", transId);
        //先取
        String value = redisClient.get(key);
        //再删
        if (Long.valueOf(0L).equals(redisClient.del(key))) {
            value = null;
        }
        return value;
    }

    /**
     * 缓存CA CMP流程transId
     * @param applyNo
     * @param transId
     * @return
     */
    @Override
    public Boolean cacheCaTransId(String applyNo, String transId) {
        // Unlike the normal and tbox entries, this key is the applyNo and the value is the
        // transId; note that the parameter order is applyNo first.
        String key = MessageFormat.format("ra:cache:transid:ca:{0}", applyNo);
        boolean success = redisClient.set(key, transId, transIdExpireTime);
        if (logger.isDebugEnabled()){
            logger.debug("cacheCaTransId key:[{}], transId:[{}], transIdExpireTime:[{}] success:[{}]", key, transId,transIdExpireTime, success);
        }
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }


    /**
     * 获取CA CMP流程transId
     * @param applyNo
     * @return
     */
    @Override
    public String getCaTransId(String applyNo) {
        String key = MessageFormat.format("ra:cache:transid:ca:{0}", applyNo);
        String value = redisClient.get(key);
        if (logger.isDebugEnabled()){
            logger.debug("getCaTransId key:[{}], baseCmpInfo:[{}]", key, value);
        }
        return value;
    }

    /**
     * 移除CA CMP流程transId
     * @param applyNo
     * @return
     */
    public String removeCaTransId(String applyNo) {
        // Uses the same read-then-delete rule as removeNomalTransId, and also logs the key and the
        // value it returns.
        String key = MessageFormat.format("ra:cache:transid:ca:{0}", applyNo);
        //先取
        String value = redisClient.get(key);
        //再删
        if (Long.valueOf(0L).equals(redisClient.del(key))) {
            value = null;
        }
        if (logger.isDebugEnabled()){
            logger.debug("removeCaTransId key:[{}], baseCmpInfo:[{}]", key, value);
        }
        return value;
    }

    /**
     * 缓存SCEP-CMPRequest流程transId
     * @param transId
     * @param applyNo
     * @return
     */
    @Override
    public Boolean cacheScepTransId(String transId, String applyNo) {
        String key = MessageFormat.format("ra:cache:transid:scep:{0}", transId);
        // No expiry argument is passed here, unlike the CA entries above.
        boolean success = redisClient.set(key, applyNo);
        if (logger.isDebugEnabled()){
            logger.debug("cacheScepTransId key:[{}], applyNo:[{}], success:[{}]", key, applyNo, success);
        }
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    /**
     * 获取SCEP CMP流程transId
     * @param transId
     * @return
     */
    @Override
    public String getScepTransId(String transId) {
        String key = MessageFormat.format("ra:cache:transid:scep:{0}", transId);
        String value = redisClient.get(key);
        if (logger.isDebugEnabled()){
            logger.debug("getScepTransId key:[{}], applyNo:[{}]", key, value);
        }
        return value;
    }

    /**
     * 移除ScepTransId
     * @param transId
     */
    @Override
    public Long removeScepTransId(String transId) {
        String key = MessageFormat.format("ra:cache:transid:scep:{0}", transId);
        // Returns the count from del as it is, not the stored applyNo; callers wanting the value
        // must call getScepTransId first.
        return redisClient.del(key);
    }

    /**
     * 缓存SCEP公钥
     * @param applyNo
     * @param publicKeyString
     * @return
     */
    @Override
    public Boolean cacheScepPublicKey(String applyNo, String publicKeyString) {
        // The key segment spelled pulbicKey appears in the cache, get and remove methods, so a
        // change to it must be made in all three to keep them pointing at the same entry.
        String key = MessageFormat.format("ra:cache:scep:pulbicKey:{0}", applyNo);
        boolean success = redisClient.set(key, publicKeyString);
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    /***
     * 获取SCEP公钥
     * @param applyNo
     * @return
     */
    @Override
    public String getScepPublicKey(String applyNo) {
        String key = MessageFormat.format("ra:cache:scep:pulbicKey:{0}", applyNo);
        return redisClient.get(key);
    }

    @Override
    public Long removeScepPublicKey(String applyNo) {
        String key = MessageFormat.format("ra:cache:scep:pulbicKey:{0}", applyNo);
        return redisClient.del(key);
    }

    /**
     * 缓存ra_sdk cmp
     * @param sdkTransId
     * @param baseCmpInfo
     * @return
     */
    public Boolean cacheRaSdkCmpInfo(String sdkTransId, String baseCmpInfo) {
        // Stores the CMP info under the SDK's own transId with the shared expiry, and logs the
        // full value when debug is enabled.
        String key = MessageFormat.format("ra:cache:cmpinfo:rasdk:{0}", sdkTransId);
        boolean success = redisClient.set(key, baseCmpInfo, transIdExpireTime);
        if (logger.isDebugEnabled()){
            logger.debug("cacheRaSdkCmpInfo key:[{}], baseCmpInfo:[{}], transIdExpireTime:[{}] success:[{}]", key, baseCmpInfo,transIdExpireTime, success);
        }
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    /**
     * Read then delete, as in the other remove methods, and returns null when the delete removed
     * nothing.
     */
    public String removeRaSdkCmpInfo(String sdkTransId){
        String key = MessageFormat.format("ra:cache:cmpinfo:rasdk:{0}", sdkTransId);
        //先取
        String value = redisClient.get(key);
        //再删
        if (Long.valueOf(0L).equals(redisClient.del(key))) {
            value = null;
        }
        if (logger.isDebugEnabled()){
            logger.debug("removeRaSdkCmpInfo key:[{}], baseCmpInfo:[{}]", key, value);
        }
        return value;
    }

    /**
     * 申请单号计数器
     * @return
     */
    @Override
    public String getIncApplyNo() {
        // Each counter uses its own Redis key, so the applyNo, CA transId and cert index sequences
        // advance independently.
        String redisIncKey = "ra:incr:applyNo";
        Long returnLong = wrapIncNumber(redisIncKey);
        if (logger.isDebugEnabled()){
            logger.debug("getIncApplyNo key:[{}], returnStr:[{}]", redisIncKey, returnLong);
        }
        return String.valueOf(returnLong);
    }

    /**
     * CA CMP流程transId计数器
     * @return
     */
    @Override
    public String getIncCaCmpTransId() {
        String redisIncKey = "ra:incr:transid:ca";
        Long returnLong = wrapIncNumber(redisIncKey);
        if (logger.isDebugEnabled()){
            logger.debug("getIncCaCmpTransId key:[{}], returnStr:[{}]", redisIncKey, returnLong);
        }
        return String.valueOf(returnLong);
    }

    /**
     * 密钥对证书索引计数器
     * @return
     */
    @Override
    public long getIncPairCertIndex() {
        // Returns the raw long rather than a String, unlike the other two counters.
        String redisIncKey = "ra:incr:pair:certindex";
        Long returnLong = wrapIncNumber(redisIncKey);
        if (logger.isDebugEnabled()){
            logger.debug("getIncPairCertIndex key:[{}], returnStr:[{}]", redisIncKey, returnLong);
        }
        return returnLong;
    }

    /**
     * Builds a 19-digit id: the 14-digit yyyyMMddHHmmss time followed by five counter digits,
     * zero-padded by the arithmetic. For example, a counter value of 100003 becomes 3, so the id
     * is the timestamp followed by 00003.
     */
    private long wrapIncNumber(String redisIncKey) {
        Long incrNumber = redisClient.incr(redisIncKey);
        //取redis计数的最后5位
        incrNumber = incrNumber % 100000;
        String currentTime = DateUtils.getCurrDate("yyyyMMddHHmmss");
        //时间戳后拼上5位累加数
        return Long.parseLong(currentTime) * 100000 +  incrNumber;
    }
}

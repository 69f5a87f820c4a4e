/*
 * Keeps short-lived CMP and SCEP protocol state in Redis and issues numbered identifiers.
 * Transaction ids are mapped to application numbers (normal, TBOX, SCEP), or application numbers
 * to CA transaction ids. Each mapping has a cache method that throws ServiceException when the
 * write fails, a lookup and a remove. The OpenAPI CMP parameters of one transaction are kept as a
 * hash and rebuilt into BaseCMPInfo, and the getInc methods share wrapIncNumber, which joins a
 * Redis counter to the current time.
 */
package com.ralvalor.pki.ra.cache;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.ra.cache.bean.BaseCMPInfo;
import com.ralvalor.pki.ra.core.exception.ServiceException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RaSdkCache {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private RedisClient redisClient;

    /**
     * Expiry for the normal, TBOX and CA transaction entries and for the OpenAPI CMP hash; the
     * SCEP entries and public keys are written without an expiry and stay until removed.
     */
    @Value("${transId.cache.expireTime}")
    private int transIdExpireTime;

    /**
     * 缓存普通认证的CMP事务ID
     *
     * @param transId
     * @param applyNo
     * @return
     */
    public Boolean cacheNormalTransId(String transId, String applyNo) {
        // Keyed by transaction id with the application number as value, the reverse of the CA
        // entries, which are keyed by application number.
        String key = MessageFormat.format("ra:cache:transid:normal:{0}", transId);
        boolean success = redisClient.set(key, applyNo, transIdExpireTime);
        // A failed write becomes a ServiceException, so any value returned is true and callers
        // need not test it.
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    public String removeNormalTransId(String transId) {
        String key = MessageFormat.format("ra:cache:transid:normal:{0}", transId);
        // The value is read before the key is deleted and returned as read; it is null when no
        // entry exists.
        String value = redisClient.get(key);
        redisClient.del(key);
        return value;
    }

    /**
     * 缓存TBOX认证的CMP事务ID
     *
     * @param transId
     * @param applyNo
     * @return
     */
    public Boolean cacheTboxTransId(String transId, String applyNo) {
        String key = MessageFormat.format("ra:cache:transid:tbox:{0}", transId);
        boolean success = redisClient.set(key, applyNo, transIdExpireTime);
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    /**
     * Works like removeNormalTransId, using the TBOX key; only the caller whose delete removes the
     * entry gets the value.
     */
    public String removeTboxTransId(String transId) {
        String key = MessageFormat.format("ra:cache:transid:tbox:{0}", transId);
        String value = redisClient.get(key);
        // The DEL count is compared through Long.valueOf(0L).equals, so only an explicit 0
        // discards the value, while a null count leaves it as read.
        if (Long.valueOf(0L).equals(redisClient.del(key))) {
            value = null;
        }
        return value;
    }

    /**
     * 缓存调用CA的CMP事务ID
     *
     * @param applyNo
     * @param transId
     * @return
     */
    public Boolean cacheCaTransId(String applyNo, String transId) {
        // Here the application number is the key and the CA-side transaction id the value.
        String key = MessageFormat.format("ra:cache:transid:ca:{0}", applyNo);
        boolean success = redisClient.set(key, transId, transIdExpireTime);
        // The guard skips building the log arguments when debug is off; the log records whether
        // the write succeeded before any failure is thrown.
        if (logger.isDebugEnabled()){
            logger.debug("cacheCaTransId key:[{}], transId:[{}], transIdExpireTime:[{}], success:[{}]", key, transId, transIdExpireTime, success);
        }
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    public String getCaTransId(String applyNo){
        String key = MessageFormat.format("ra:cache:transid:ca:{0}", applyNo);
        String value = redisClient.get(key);
        if (logger.isDebugEnabled()){
            logger.debug("getCaTransId key:[{}], baseCmpInfo:[{}]", key, value);
        }
        return value;
    }

    public String removeCaTransId(String applyNo) {
        String key = MessageFormat.format("ra:cache:transid:ca:{0}", applyNo);
        String value = redisClient.get(key);
        redisClient.del(key);
        if (logger.isDebugEnabled()){
            logger.debug("removeCaTransId key:[{}], baseCmpInfo:[{}]", key, value);
        }
        return value;
    }

    /**
     * 缓存scep事务ID
     *
     * @param transId
     * @param applyNo
     * @return
     */
    public Boolean cacheScepTransId(String transId, String applyNo) {
        String key = MessageFormat.format("ra:cache:transid:scep:{0}", transId);
        // This SET passes no expiry, so the mapping lives until removeScepTransId deletes it.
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

    public String getScepTransId(String transId) {
        String key = MessageFormat.format("ra:cache:transid:scep:{0}", transId);
        String value = redisClient.get(key);
        if (logger.isDebugEnabled()){
            logger.debug("getScepTransId key:[{}], applyNo:[{}]", key, value);
        }
        return value;
    }

    /**
     * Returns the DEL count, 1 when the entry was removed and 0 when none existed, without reading
     * the value first.
     */
    public Long removeScepTransId(String transId) {
        String key = MessageFormat.format("ra:cache:transid:scep:{0}", transId);
        return redisClient.del(key);
    }

    /**
     * ScepPublicKey
     *
     * @param applyNo
     * @param publicKeyString
     * @return
     */
    public Boolean cacheScepPublicKey(String applyNo, String publicKeyString) {
        // Also stored without expiry, keyed by application number, and kept until
        // removeScepPublicKey deletes it.
        String key = MessageFormat.format("ra:cache:scep:pulbicKey:{0}", applyNo);
        boolean success = redisClient.set(key, publicKeyString);
        if (success) {
            return success;
        } else {
            throw new ServiceException("缓存失败");
        }
    }

    public String getScepPublicKey(String applyNo) {
        String key = MessageFormat.format("ra:cache:scep:pulbicKey:{0}", applyNo);
        return redisClient.get(key);
    }

    public Long removeScepPublicKey(String applyNo) {
        String key = MessageFormat.format("ra:cache:scep:pulbicKey:{0}", applyNo);
        return redisClient.del(key);
    }

    /**
     * 缓存平台侧CmpInfo
     *
     * @param sdkTransId
     * @param baseCmpInfo
     */
    public void cacheRaOpenApiCmpInfo(String sdkTransId, BaseCMPInfo baseCmpInfo) {
        String key = MessageFormat.format("ra:cache:cmpinfo:openapi:{0}", sdkTransId);
        HashMap<String, String> cmpInfo = new HashMap<>();
        // Byte arrays are stored as Base64 text; senderNonce and sharedKey are written only when
        // non-empty, so an empty array and null both come back as absent.
        if (null != baseCmpInfo.getSenderNonce() && baseCmpInfo.getSenderNonce().length != 0) {
            cmpInfo.put("senderNonce", Base64.toBase64String(baseCmpInfo.getSenderNonce()));
        }
        cmpInfo.put("requestId", String.valueOf(baseCmpInfo.getRequestId()));
        cmpInfo.put("nonce", String.valueOf(baseCmpInfo.getNonce()));
        // recipientNonce is always written, and requestId, nonce and transactionId are stored as
        // text for getRaOpenApiCmpInfo to parse back.
        cmpInfo.put("recipientNonce", Base64.toBase64String(baseCmpInfo.getRecipientNonce()));
        cmpInfo.put("transactionId", String.valueOf(baseCmpInfo.getTransactionId()));
        if (null != baseCmpInfo.getSharedKey() && baseCmpInfo.getSharedKey().length != 0) {
            cmpInfo.put("sharedKey", Base64.toBase64String(baseCmpInfo.getSharedKey()));
        }
        redisClient.hmset(key, cmpInfo);
        // The expiry is set after HMSET so that it covers the fields just written.
        redisClient.expire(key, transIdExpireTime);
        if (logger.isDebugEnabled()){
            logger.debug("cacheRaOpenApiCmpInfo key:[{}], baseCmpInfo:[{}], transIdExpireTime:[{}] ", key, baseCmpInfo.toString(), transIdExpireTime);
        }
    }

    public BaseCMPInfo getRaOpenApiCmpInfo(String sdkTransId) {
        String key = MessageFormat.format("ra:cache:cmpinfo:openapi:{0}", sdkTransId);
        Map<String, String> map = redisClient.hgetAll(key);
        BaseCMPInfo cmpInfo = new BaseCMPInfo();
        // Optional fields are decoded only when present and not blank; otherwise the matching
        // BaseCMPInfo fields stay unset.
        if (StringUtils.isNotBlank(map.get("senderNonce"))) {
            cmpInfo.setSenderNonce(Base64.decode(map.get("senderNonce")));
        }
        // requestId and nonce are parsed without a presence check, so when the hash is missing or
        // has expired Long.parseLong(null) throws NumberFormatException.
        cmpInfo.setRequestId(Long.parseLong(map.get("requestId")));
        cmpInfo.setNonce(Integer.parseInt(map.get("nonce")));
        cmpInfo.setRecipientNonce(Base64.decode(map.get("recipientNonce")));
        cmpInfo.setTransactionId(map.get("transactionId"));
        if (StringUtils.isNotBlank(map.get("sharedKey"))) {
            cmpInfo.setSharedKey(Base64.decode(map.get("sharedKey")));
        }
        if (logger.isDebugEnabled()){
            logger.debug("getRaOpenApiCmpInfo key:[{}], baseCmpInfo:[{}]", key, cmpInfo.toString());
        }
        return cmpInfo;
    }

    public void removeRaOpenApiCmpInfo(String sdkTransId) {
        String key = MessageFormat.format("ra:cache:cmpinfo:openapi:{0}", sdkTransId);
        redisClient.del(key);
        if (logger.isDebugEnabled()){
            logger.debug("removeRaOpenApiCmpInfo key:[{}]", key);
        }
    }

    /**
     * 获取自增申请编号
     *
     * @return
     */
    public String getIncApplyNo() {
        // The application number is the decimal text of the wrapIncNumber result, which is 19
        // digits long for the 14-digit timestamps it uses.
        Long returnLong = wrapIncNumber("ra:incr:applyNo");
        if (logger.isDebugEnabled()){
            logger.debug("getIncApplyNo key:[{}], returnStr:[{}]", "ra:incr:applyNo", returnLong);
        }
        return String.valueOf(returnLong);
    }

    /**
     * 获取调用CA的cmp的事务id
     *
     * @return
     */
    public String getIncCaCmpTransId() {
        Long returnLong = wrapIncNumber("ra:incr:transid:ca");
        if (logger.isDebugEnabled()){
            logger.debug("getIncCaCmpTransId key:[{}], returnStr:[{}]", "ra:incr:transid:ca", returnLong);
        }
        return String.valueOf(returnLong);
    }

    /**
     * 获取用于生成密钥对证书的证书index
     *
     * @return
     */
    public long getIncPairCertIndex() {
        // Unlike the other getInc methods this one returns the combined number itself rather than
        // its text.
        Long returnLong = wrapIncNumber("ra:incr:pair:certindex");
        if (logger.isDebugEnabled()){
            logger.debug("getIncPairCertIndex key:[{}], returnStr:[{}]", "ra:incr:pair:certindex", returnLong);
        }
        return returnLong;
    }

    /**
     * 计算自增数字逻辑
     * @param redisIncKey 自增的key
     * @return
     */
    private long wrapIncNumber(String redisIncKey){
        // 自增数
        Long incNumber = redisClient.incr(redisIncKey);
        // 取模数
        incNumber = incNumber % 100000;

        // After the shared counter is reduced modulo 100000, the current time is read to the
        // second as a 14-digit number; a counter of 100007 contributes 7.
        String currentTime = DateUtils.getCurrDate("yyyyMMddHHmmss");
        // 拼凑结果
        long returnLong = Long.parseLong(currentTime) * 100000 + incNumber;
        // Multiplying by 100000 shifts the timestamp five decimal places left, so the counter
        // fills the last five digits: time T with counter 7 yields T followed by 00007. Values
        // from the same second differ only through the counter, and the product of a 14-digit time
        // stays below Long.MAX_VALUE.
        return returnLong;
    }
}

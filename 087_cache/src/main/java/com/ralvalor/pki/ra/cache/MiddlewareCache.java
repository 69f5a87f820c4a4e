/*
 * Stores pending middleware confirmation data in Redis as JSON under
 * "ra:cache:sys:middleware:confirm:" plus the serial, with the expiry taken from the
 * transId.cache.expireTime property. Entries are written, read back into MiddlewareConfirmSnInfo
 * and deleted through the same key pattern, so all three methods must build it identically.
 */
package com.ralvalor.pki.ra.cache;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.ra.cache.bean.MiddlewareConfirmSnInfo;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * @description: redis操作类
 */
@Configuration
public class MiddlewareCache {

    /**
     * Resolved from configuration when the bean is created; with no default given, Spring fails
     * startup if the property is absent.
     */
    @Value("${transId.cache.expireTime}")
    private int transIdExpireTime;

    @Autowired
    private RedisClient redisClient;

    /**
     * 缓存待确认中间件的标识数字
     * @param needConfirmSn 标识数字
     * @param info 申请和头签验证通过的标识
     */
    public void cacheNeedConfirmSnInfo(String needConfirmSn, MiddlewareConfirmSnInfo info) {
        String key = MessageFormat.format(
                "ra:cache:sys:middleware:confirm:{0}",
                needConfirmSn);

        String value = JsonUtils.object2Json(info);
        redisClient.set(key, value, transIdExpireTime);
    }

    /**
     * 获取缓存的待确认标识数字信息
     * @param needConfirmSn 需要确认的标识
     * @return 待确认的标识信息
     */
    public MiddlewareConfirmSnInfo getCacheNeedConfirmSnInfo(String needConfirmSn) {
        String key = MessageFormat.format(
                "ra:cache:sys:middleware:confirm:{0}", needConfirmSn);

        String value = redisClient.get(key);
        if(StringUtils.isEmpty(value)) {
            return null;
        }

        // Unparsable JSON is reported as null, the same as a missing or expired entry, so callers
        // cannot tell the two apart.
        try {
            return  JsonUtils.json2Object(value, MiddlewareConfirmSnInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 移除缓存的待确认标识数字
     * @param needConfirmSn 需要确认的标识
     */
    public void removeNeedConfirmSnInfo(String needConfirmSn) {
        String key = MessageFormat.format(
                "ra:cache:sys:middleware:confirm:{0}", needConfirmSn);

        redisClient.del(key);
    }

}

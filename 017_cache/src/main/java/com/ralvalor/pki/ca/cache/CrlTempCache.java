/*
 * Keeps a per-id count in Redis under a key built from CaRedisKey.INC_CRL_CERT_COUNT, with calls
 * to add one, read, overwrite and delete it; every failure is rethrown as ServiceException.
 */
package com.ralvalor.pki.ca.cache;

import com.ralvalor.pki.ca.cache.constants.CaRedisKey;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.cache.RedisClient;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CrlTempCache {
    @Autowired
    private RedisClient redisClient;

    public Integer increaseCertCount(Long id){
        try {
            // MessageFormat formats the Long with locale grouping, so id 12345 gives
            // "ca:incr:crl:certcount:12,345" under an English locale; all four methods build the
            // key this same way.
            String key = MessageFormat.format(CaRedisKey.INC_CRL_CERT_COUNT, id);
            Long value = redisClient.incr(key);
            return value.intValue();
        } catch (Exception e) {
            throw new ServiceException("crl模板关联证书数量 + 1失败", e);
        }
    }

    public Integer getCertCount(Long id){
        try {
            String key = MessageFormat.format(CaRedisKey.INC_CRL_CERT_COUNT, id);
            String certCount = redisClient.get(key);
            // A missing key is not reported as zero: the read increments instead, so reading can
            // create and change the stored count.
            if(null == certCount) {
                return increaseCertCount(id);
            }
            return Integer.valueOf(certCount);
        } catch (Exception e) {
            throw new ServiceException("获取crl模板关联证书数量失败", e);
        }
    }

    public void delCertCount(Long id){
        try {
            String key = MessageFormat.format(CaRedisKey.INC_CRL_CERT_COUNT, id);
            redisClient.del(key);
        } catch (Exception e) {
            throw new ServiceException("删除crl模板关联证书数量失败", e);
        }
    }

    public void setCertCount(Long id,Integer certCount){
        try {
            String key = MessageFormat.format(CaRedisKey.INC_CRL_CERT_COUNT, id);
            // A null certCount is stored as the text "null", which getCertCount then cannot parse.
            redisClient.set(key, String.valueOf(certCount));
        } catch (Exception e) {
            throw new ServiceException("将crl模板关联证书数量放入缓存失败", e);
        }
    }
}

package com.ralvalor.pki.ra.service.manager.cache;

/**
 * Each cache method stores its second argument under its first, so callers must pass that same id
 * to the matching get or remove method. Remove methods return a String for the normal, T-box, CA
 * and SDK CMP families but a Long for the SCEP families, so their results cannot be handled alike.
 * The getInc methods hand out the next apply number, the next CA CMP transaction id and the next
 * certificate index, the last as a long rather than a String.
 */
public interface RedisCacheManagerService {
    /**
     * 事物id 放入缓存
     * @param transId transId
     * @param userId userId
     * @return Boolean
     */
    Boolean cacheNomalTransId(String transId,String userId);

    /**
     * 从缓存取就移除transId
     * @param transId transId
     * @return String
     */
    String removeNomalTransId(String transId);

    /**
     * T-box transId cache to redis
     * @param transId itId
     * @param applyNo
     * @return Boolean
     */
    Boolean cacheTboxTransId(String transId, String applyNo);

    /**
     * 从缓存取就移除tboxId
     * @param itId itId
     * @return String
     */
    String removeTboxTransId(String itId);


    /**
     * CA cache transId to redis
     * @param applyNo
     * @param transId
     * @return Boolean
     */
    Boolean cacheCaTransId(String applyNo, String transId);

    /**
     * CA getCaTransId from redis
     * @param caCmpTransId caCmpTransId
     * @return String
     */
    String getCaTransId(String caCmpTransId);

    /**
     * CA removeCaTransId from redis
     * @param caCmpTransId caCmpTransId
     * @return String
     */
    String removeCaTransId(String caCmpTransId);

    /**
     * scep cache transId to redis
     * @param transId transId
     * @param applyNo
     * @return Boolean
     */
    Boolean cacheScepTransId(String transId, String applyNo);

    /**
     * scep get transId from redis
     * @param transId transId
     * @return String
     */
    String getScepTransId(String transId);

    /**
     * scep remove transId from redis
     * @param transId transId
     * @return Long
     */
    Long removeScepTransId(String transId);

    /**
     * cache public to redis
     * @param transId transId
     * @param publicKey publicKey
     * @return Boolean
     */
    Boolean cacheScepPublicKey(String transId, String publicKey);


    /**
     * get public from redis
     * @param transId transId
     * @return String
     */
    String getScepPublicKey(String transId);

    /**
     * remove public from redis
     * @param transId transId
     * @return Long
     */
    Long removeScepPublicKey(String transId);


    /**
     * sdk cmp
     * @param sdkTransId
     * @param baseCmpInfo
     * @return Boolean
     */
    Boolean cacheRaSdkCmpInfo(String sdkTransId, String baseCmpInfo);

    /**
     * sdk cmp remove from redis
     * @param transId transId
     * @return String
     */
    String removeRaSdkCmpInfo(String transId);

    /**
     * 计算下次申请编号
     * @return String
     */
    String getIncApplyNo();


    /**
     * 计算下次CA CMP事务id
     * @return String
     */
    String getIncCaCmpTransId();

    /**
     * 计算下次证书索引
     * @return long
     */
    long getIncPairCertIndex();


}

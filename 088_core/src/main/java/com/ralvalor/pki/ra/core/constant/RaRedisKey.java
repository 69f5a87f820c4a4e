package com.ralvalor.pki.ra.core.constant;

import com.ralvalor.pki.core.constants.RedisKey;

/**
 * ra服务缓存key前缀
 */
public class RaRedisKey extends RedisKey {

    /**
     * tbox-transid示例：ra:cache:transid:tbox:{0}
     */
    public static final String CACHE_TRANSID_TBOX = "ra:cache:transid:tbox:{0}";

    /**
     * 正常openapi-transid示例：ra:cache:transid:normal:{0}
     */
    public static final String CACHE_TRANSID_NORMAL = "ra:cache:transid:normal:{0}";

    /**
     * scep-transid示例：ra:cache:transid:scep:{0}
     */
    public static final String CACHE_TRANSID_SCEP = "ra:cache:transid:scep:{0}";


    /**
     * ca接口-transid示例：ra:cache:transid:ca:{0}
     */
    public static final String CACHE_TRANSID_CA = "ra:cache:transid:ca:{0}";

    /**
     * Redis Cmp Info info前缀,示例：ra:cache:cmpinfo:openapi:{0}
     */
    public static final String CACHE_CMPINFO_RASDK = "ra:cache:cmpinfo:openapi:{0}";

    /**
     * scep 证书{snaNo}-{userId}对应的公钥对
     */
    public static final String CACHE_SCEP_PUBLICKEY = "ra:cache:scep:pulbicKey:{0}";

    /**
     * Redis 单个证书模板根据编号隐射模板ID详情
     */
    public static final String CACHE_TEMPLATE_SINGLE_NUMBER = "ra:cache:template:single:number:{0}";

    /**
     * Redis 单个证书模板详情
     */
    public static final String CACHE_TEMPLATE_SINGLE_ID = "ra:cache:template:single:id:{0}";

    /**
     * 用户证书模板列表
     */
    public static final String CACHE_TEMPLATE_LIST_PAGE = "ra:cache:template:list:page";

    /**
     * 系统证书模板
     */
    public static final String CACHE_TEMPLATE_LIST_SYS_PAGE = "ra:cache:template:list:sys";

    /**
     * 有效证书模板列表
     */
    public static final String CACHE_TEMPLATE_LIST_ACTIVE = "ra:cache:template:list:active";

    /**
     * 全部模板列表
     */
    public static final String CACHE_TEMPLATE_LIST_NEW = "ra:cache:template:list:new";

    /**
     * scep 全部模板列表
     */
    public static final String CACHE_TEMPLATE_SCEP_LIST_NEW = "ra:cache:template:scep:list:new";

    /**
     * RA生成申请编号自增 示例：ra:incr:applyNo
     */
    public static final String INCR_APPLY_NO = "ra:incr:applyNo";

    /**
     * CA接口交互自增id示例：ra:incr:transid:ca
     */
    public static final String INCR_TRANSID_CA = "ra:incr:transid:ca";

    /**
     * 成对证书自增id示例：ra:incr:pair:certindex
     */
    public static final String INCR_PAIR_CERTINDEX = "ra:incr:pair:certindex";

}

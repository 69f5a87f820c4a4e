package com.ralvalor.pki.common.config;

import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.LicenseInfo;
import com.ralvalor.pki.common.enums.CaAlgInfoEnum;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统运行缓存
 */
public class Cache {

    /**
     * CA信息，按体系与算法缓存
     */
    public static final Map<CaAlgInfoEnum, CaInfo> caInfo =
            Collections.synchronizedMap(new EnumMap<>(CaAlgInfoEnum.class));

    /**
     * 无需鉴权的rpc接口
     */
    public static final Set<String> rpcWhiteList = ConcurrentHashMap.newKeySet();

    /**
     * 会话ID -> 该会话可调用的rpc接口
     */
    public static final Map<Object, Set<String>> rpcAuthority = new ConcurrentHashMap<>();

    /**
     * 当前生效的授权，未授权时为空
     */
    public static volatile LicenseInfo license;
}

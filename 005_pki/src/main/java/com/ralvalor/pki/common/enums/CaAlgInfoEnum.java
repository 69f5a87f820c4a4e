/*
 * Names each CA cache slot by pairing a certificate system with a key algorithm, and finds the
 * slot for a system and a numeric algorithm code.
 */
package com.ralvalor.pki.common.enums;

/**
 * CA缓存键：体系类型 + 密钥算法
 */
public enum CaAlgInfoEnum {

    USER_RSA(SystemEnum.USER_SYSTEM, AlgTypeEnum.RSA),
    USER_SM2(SystemEnum.USER_SYSTEM, AlgTypeEnum.SM2),
    ADMIN_RSA(SystemEnum.ADMIN_SYSTEM, AlgTypeEnum.RSA),
    ADMIN_SM2(SystemEnum.ADMIN_SYSTEM, AlgTypeEnum.SM2);

    public final SystemEnum system;

    public final AlgTypeEnum alg;

    CaAlgInfoEnum(SystemEnum system, AlgTypeEnum alg) {
        this.system = system;
        this.alg = alg;
    }

    /**
     * Matches on the system and on AlgTypeEnum's alg code. An unmatched pair throws rather than
     * returning null.
     */
    public static CaAlgInfoEnum getCaAlgInfoEnum(SystemEnum system, int alg) {
        for (CaAlgInfoEnum infoEnum : values()) {
            if (infoEnum.system == system && infoEnum.alg.alg == alg) {
                return infoEnum;
            }
        }
        throw new IllegalArgumentException("不支持的算法类型:" + alg);
    }
}

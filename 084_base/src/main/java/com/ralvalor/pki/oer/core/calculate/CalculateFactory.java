/*
 * Hands out calculation services by type. One BCCalculateService is built when the class loads,
 * and that same instance is returned to every caller; the no-argument overload chooses BC.
 */
package com.ralvalor.pki.oer.core.calculate;

/**
 * 获取运算服务
 */
public class CalculateFactory {

    public enum CalculateType {
        /** BouncyCastle 软件运算 */
        BC
    }

    private static final CalculateService BC_SERVICE = new BCCalculateService();

    /**
     * @return 默认的运算服务（BC）
     */
    public static CalculateService getInstance() {
        return getInstance(CalculateType.BC);
    }

    public static CalculateService getInstance(CalculateType calculateType) {
        switch (calculateType) {
            case BC:
                return BC_SERVICE;
            default:
                throw new IllegalArgumentException("unsupported calculate type " + calculateType);
        }
    }
}

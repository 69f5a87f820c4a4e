package com.ralvalor.pki.gmssl.crypto.sdf;

/**
 * These values are static final constants, so callers inline them; changing one means recompiling
 * those callers.
 */
public class Constants {

    /**
     * 底层设备不支持重新映射 sm3 算法, 设置此项为 true
     */
    public static final boolean SDF_SM2_USED_BC_SM3 = false;
}

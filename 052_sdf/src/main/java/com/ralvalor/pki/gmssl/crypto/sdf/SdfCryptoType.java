/*
 * Names the supported device kinds and creates an SDK object for each, with YUNHSM as the
 * fallback.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.dongjin.DongJinSdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.pcie.PcieSdfSDK;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDK;

/**
 * 密码设备类型
 */
public enum SdfCryptoType {
    /**
     * 云端密码机
     */
    YUNHSM,
    /**
     * PCIe 密码卡
     */
    PCIE,
    /**
     * 东进密码机
     */
    DONGJIN;

    /**
     * 每次返回新的设备 SDK 实例（实例持有一条运算链的连接）
     */
    public SdfSDK getSdfSDK() {
        // Every call constructs a new SDK object, so two callers asking for the same type never
        // share an instance.
        switch (this) {
            case PCIE:
                return new PcieSdfSDK();
            case DONGJIN:
                return new DongJinSdfSDK();
            case YUNHSM:
            default:
                return new YunhsmSdfSDK();
        }
    }

    /**
     * 同类型设备的新 SDK 实例
     */
    public static SdfSDK cloneSdfSDK(SdfSDK sdfSDK) {
        // Matches by class, so anything that is neither a PCIe nor a DongJin SDK, null included,
        // gets a new YunHSM SDK.
        if (sdfSDK instanceof PcieSdfSDK) {
            return PCIE.getSdfSDK();
        } else if (sdfSDK instanceof DongJinSdfSDK) {
            return DONGJIN.getSdfSDK();
        }
        return YUNHSM.getSdfSDK();
    }
}

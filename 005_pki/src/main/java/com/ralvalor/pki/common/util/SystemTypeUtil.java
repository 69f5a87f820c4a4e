package com.ralvalor.pki.common.util;

import com.ralvalor.pki.common.enums.SystemTypeEnum;

/**
 * 系统版本判断
 */
public class SystemTypeUtil {

    /**
     * True only when the configured edition string is "1". Case is ignored, and null gives false.
     */
    public static boolean isStandaloneSystem(String systemType) {
        return SystemTypeEnum.STANDALONE.type.equalsIgnoreCase(systemType);
    }
}

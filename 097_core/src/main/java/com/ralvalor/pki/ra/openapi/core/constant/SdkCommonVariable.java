/*
 * Keeps one static map from header names to values, which any code in the process can read or
 * replace.
 */
package com.ralvalor.pki.ra.openapi.core.constant;

import java.util.HashMap;
import java.util.Map;

public class SdkCommonVariable {
    public static Map<String, Object> headerMap = new HashMap<String, Object>();

    public static Map<String, Object> getHeaderMap() {
        return headerMap;
    }

    /**
     * Swaps the shared reference, so code holding the old map stops seeing later changes.
     */
    public static void setHeaderMap(Map<String, Object> headerMap) {
        SdkCommonVariable.headerMap = headerMap;
    }
}

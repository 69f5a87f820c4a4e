/*
 * Maps the tag numbers 0 to 8 of an X.509 GeneralName choice to short names for display, and
 * returns the number as text for any other tag.
 */
package com.ralvalor.pki.ca.core.common;

import java.util.HashMap;
import java.util.Map;

/**
 * GeneralName 标签与名称的对应
 */
public class GeneralNameFinder {

    private static final Map<Integer, String> GENERAL_NAMES = new HashMap<Integer, String>();

    static {
        GENERAL_NAMES.put(0, "otherName");
        GENERAL_NAMES.put(1, "rfc822Name");
        GENERAL_NAMES.put(2, "dNSName");
        GENERAL_NAMES.put(3, "x400Address");
        GENERAL_NAMES.put(4, "directoryName");
        GENERAL_NAMES.put(5, "ediPartyName");
        GENERAL_NAMES.put(6, "URL");
        GENERAL_NAMES.put(7, "iPAddress");
        GENERAL_NAMES.put(8, "registeredID");
    }

    /**
     * 未知标签返回标签数字本身
     */
    public static String getGeneralName(int key) {
        String name = GENERAL_NAMES.get(key);
        if (name != null) {
            return name;
        }
        // Example: tag 6 gives URL, while tag 9 gives 9.
        return String.valueOf(key);
    }
}

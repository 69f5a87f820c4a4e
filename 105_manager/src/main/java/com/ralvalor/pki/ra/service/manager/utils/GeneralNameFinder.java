/*
 * Maps the numeric GeneralName tags 0 to 8 used in X.509 certificates to readable names. A static
 * map is filled once when the class loads, and getGeneralName is a plain lookup that falls back to
 * the tag's decimal text.
 */
package com.ralvalor.pki.ra.service.manager.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <dl>
 * <dd>描述: GeneralName 标签与名称的对应</dd>
 * </dl>
 */
public class GeneralNameFinder {

    /**
     * Keyed by tag number. Entries are written only in the static block below and only read after
     * that.
     */
    private static final Map<Integer, String> GeneralNames = new HashMap<Integer, String>();

    static {
        GeneralNames.put(0, "otherName");
        GeneralNames.put(1, "rfc822Name");
        GeneralNames.put(2, "dNSName");
        GeneralNames.put(3, "x400Address");
        GeneralNames.put(4, "directoryName");
        GeneralNames.put(5, "ediPartyName");
        GeneralNames.put(6, "URL");
        GeneralNames.put(7, "iPAddress");
        GeneralNames.put(8, "registeredID");
    }

    /**
     * 未知标签返回标签数字本身
     */
    public static String getGeneralName(int key) {
        String name = GeneralNames.get(key);
        if (name != null) {
            return name;
        }
        // The fallback for tags outside 0 to 8: for example, getGeneralName(9) returns "9" and
        // getGeneralName(-1) returns "-1", never null.
        return String.valueOf(key);
    }
}

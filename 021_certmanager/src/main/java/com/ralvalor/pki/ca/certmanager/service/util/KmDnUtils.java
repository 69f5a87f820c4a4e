/*
 * Removes DN attributes that the key management module does not accept. It uses a lazily built,
 * lower-cased set of attribute names taken from a '|'-separated constant. convertKmDn builds that
 * set on first use, then keeps only the comma-separated components whose names are not in it, and
 * falls back to a default DN when nothing is left.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.core.Constants;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p> 兼容密管模块证书DN信息，转换为密管可用DN工具类 </p>
 */
public class KmDnUtils {

    /**
     * 不支持DN集合
     */
    private static final Map<String, Object> KM_DN_MAP = new ConcurrentHashMap<String, Object>();

    /**
     * 默认DN
     */
    public static final String DEFAULT_DN = "CN=acme,C=CN";

    /**
     * <p> 构造密管不可用DN MAP缓存 </p>
     */
    public static synchronized void buildKmDnMap() {
        // Blank entries are skipped, so "OU||E" yields the keys ou and e; a blank constant leaves
        // the map empty.
        if(StringUtils.isNotBlank(Constants.KM_NOT_SUPPORT_DN)){
            String[] dns = Constants.KM_NOT_SUPPORT_DN.split("\\|");
            for (int i = 0; i < dns.length; i++) {
                if(StringUtils.isNotBlank(dns[i].toString())){
                    KM_DN_MAP.put(dns[i].toLowerCase(), dns[i].toLowerCase());
                }
            }
        }
    }

    /**
     * <p> 构造分割dn,移除密管不可用dn </p>
     */
    public static String convertKmDn(String dn) {

        // map为空,则构建map
        synchronized (KmDnUtils.class) {
            // Checked under the class lock, the same monitor buildKmDnMap synchronizes on, so
            // concurrent first calls build the map only once.
            if (KM_DN_MAP.isEmpty()) {
                buildKmDnMap();
            }
        }

        // map构建失败,则直接返回原dn
        if (KM_DN_MAP.isEmpty()) {
            // An empty map means there is nothing to filter.
            return dn;
        }

        // Splitting on ',' and '=' ignores escaping; with ou listed, "CN=a,OU=x,E=b" becomes
        // "CN=a,E=b", and names match without regard to case.
        String[] dns = dn.split(",");
        StringBuffer dnBuffer = new StringBuffer();

        for (int i = 0; i < dns.length; i++) {
            String dnStr = dns[i];
            String[] keys = dnStr.split("=");
            if (null == KM_DN_MAP.get(keys[0].toLowerCase())) {
                dnBuffer.append(dnStr).append(",");
            }
        }

        if (StringUtils.isBlank(dnBuffer.toString())) {
            // Used when every component was removed.
            return DEFAULT_DN;
        }
        return dnBuffer.toString().substring(0, dnBuffer.toString().length() - 1);
    }

}

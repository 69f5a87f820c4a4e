/*
 * Caches CA information per CA id in a HashMap of Object values. get casts the stored value to the
 * type the caller expects, while put, remove and clear pass straight through to the map.
 */
package com.ralvalor.pki.ca.core;

import java.util.HashMap;
import java.util.Map;

/**
 * CA信息缓存（caId -> CA信息）：管理CA的信息为CaInfoVO，用户CA、下级CA等签发CA的信息为IssueCaBaseInfo，
 * get按调用处需要的类型返回缓存的对象。
 */
public class CaInfoMap {

    private final Map<Long, Object> caInfos = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(Object caId) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller's assignment. A key such as Integer 5 does not match a stored Long 5.
        return (T) caInfos.get(caId);
    }

    public Object put(Long caId, Object caInfo) {
        return caInfos.put(caId, caInfo);
    }

    public Object remove(Object caId) {
        return caInfos.remove(caId);
    }

    public void clear() {
        caInfos.clear();
    }
}

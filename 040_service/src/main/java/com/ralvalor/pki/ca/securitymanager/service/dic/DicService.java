/*
 * Declares a lookup of dictionary entries under a parent code, each entry returned as a
 * string-to-string map.
 */
package com.ralvalor.pki.ca.securitymanager.service.dic;

import java.util.List;
import java.util.Map;

public interface DicService {


    /**
     * 加载字典配置供页面使用
     *
     * @return 页面依赖的字典信息
     */
    List<Map<String, String>> getDicsByParentCode(String parentCode);


}

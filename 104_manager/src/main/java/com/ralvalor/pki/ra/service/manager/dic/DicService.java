/*
 * Returns the dictionary entries under one parent code, each as a map.
 */
package com.ralvalor.pki.ra.service.manager.dic;

import java.util.List;
import java.util.Map;

public interface DicService {
    List<Map<String, String>> getDicsByParentCode(String parentCode);
}

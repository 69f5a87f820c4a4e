/*
 * Data dictionary lookup that lists the entries grouped under one parent code, as string maps.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

import java.util.List;
import java.util.Map;

/**
 * 数据字典的业务层接口
 * */

public interface DicService {
    List<Map<String, String>> getDicsByParentCode(String parentCode);
}

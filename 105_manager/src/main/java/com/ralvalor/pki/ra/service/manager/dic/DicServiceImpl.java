/*
 * Lists dictionary entries under a parent code as two-key maps built from the code-to-name map
 * that dicDao returns. One bean serves both DicService interfaces.
 */
package com.ralvalor.pki.ra.service.manager.dic;

import com.ralvalor.pki.ra.manager.dao.DicDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 字典服务：按父级编码列出正常状态的字典项（code、name），按sort排序
 */
@Service
public class DicServiceImpl implements DicService, com.ralvalor.pki.ra.service.manager.auditlog.DicService {

    @Autowired
    DicDao dicDao;

    @Override
    public List<Map<String, String>> getDicsByParentCode(String parentCode) {
        List<Map<String, String>> dics = new ArrayList<>();
        // The list order follows the map's iteration order; an empty map yields an empty list.
        for (Map.Entry<String, String> entry : dicDao.getDicsByParentCode(parentCode).entrySet()) {
            // Capacity 4 holds the two keys without resizing.
            Map<String, String> dic = new HashMap<>(4);
            dic.put("code", entry.getKey());
            dic.put("name", entry.getValue());
            dics.add(dic);
        }
        return dics;
    }
}

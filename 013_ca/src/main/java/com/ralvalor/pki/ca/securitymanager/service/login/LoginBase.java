/*
 * Builds a tree of Function beans from flat function rows and prunes that tree for display.
 * convertFunction maps each row with functionDoToFunction and hangs it under its parent.
 * filterFunction then removes entries in place, walking down into the children of the entries it
 * keeps.
 */
package com.ralvalor.pki.ca.securitymanager.service.login;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.security.bean.Function;
import com.ralvalor.pki.ca.securitymanager.dao.model.FunctionDO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class LoginBase {

    /**
     * 过滤功能: <br>
     * -- 把不显示的功能踢除,主要是按钮
     */
    protected void filterFunction(Collection<Function> functions) {
        // Entries are dropped through the iterator while walking, so the collection passed in must
        // support removal, and it is changed in place.
        Iterator<Function> iterator = functions.iterator();
        Function item = null;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (!item.isShow()) {
                iterator.remove();
            } else if (item.getObjName().equals("caPwdServerSet") && Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {   //根据配置文件，是否显示状态和是否使用博才密码机过滤密钥设置
                iterator.remove();
            } else {
                // Only kept entries are walked into; the children of a removed entry go with it,
                // whatever their own show flag.
                if (CollectionUtils.isNotEmpty(item.getChildren())) {
                    this.filterFunction(item.getChildren());
                }
            }

        }
    }



    /**
     * 转换功能对象: <br>
     * <p>
     * 原始功能列表: <br>
     * ---id--pid---<br>
     * -- 1-----0---<br>
     * -- 2-----1---<br>
     * -- 3-----2---<br>
     * -- 4-----1---<br>
     * -- 5-----3---<br>
     * <p>
     * 转换结果: <br>
     * --- id_1--0---<br>
     * --- -id_2--1---<br>
     * --- --id_3--2---<br>
     * --- --id_5--3---<br>
     * --- id_4---1---<br>
     */
    protected Collection<Function> convertFunction(List<FunctionDO> functionList) {
        // functions keeps only the roots, in input order; tmpFunctions indexes every converted
        // node by id so that later rows can find their parent.
        Map<Long, Function> functions = new LinkedHashMap<Long, Function>();
        Map<Long, Function> tmpFunctions = new LinkedHashMap<Long, Function>();
        List<FunctionDO> list = new ArrayList<FunctionDO>();
        Function item = null;
        Function parentFunction = null;
        for (FunctionDO function : functionList) {
            item = functionDoToFunction(function);
            if (function.getParentId() == 0) {
                functions.put(function.getId(), item);
                tmpFunctions.put(function.getId(), item);
            } else {
                parentFunction = tmpFunctions.get(function.getParentId());
                if (null != parentFunction) {
                    parentFunction.addChildren(item);
                } else {
                    // The parent has not been seen yet, so the row is put off to the second pass.
                    // It is still indexed below, so its own children can attach to it now.
                    list.add(function);
                }
                tmpFunctions.put(function.getId(), item);
            }
        }

        // All ids are indexed by now. For rows 1 (pid 0), 3 (pid 2), 2 (pid 1): row 3 is put off,
        // row 2 joins 1, and here row 3 joins 2. A row whose parent id is nowhere in the list
        // stays out of the tree.
        for (FunctionDO function : list) {
            item = tmpFunctions.get(function.getId());
            parentFunction = tmpFunctions.get(function.getParentId());
            if (null != parentFunction) {
                parentFunction.addChildren(item);
            }
        }

        tmpFunctions = null;

        return functions.values();
    }

    protected Function functionDoToFunction(FunctionDO function) {
        Function item = new Function();
        item.setId(function.getId());
        item.setName(function.getName());
        item.setObjName(function.getObjName());
        item.setIcon(function.getIcon());
        item.setLink(function.getLink());
        item.setOrder(function.getOrderNum());
        item.setKey(function.getPermissionKey());
        item.setPermission(function.getPermission());
        // An entry is shown only when isShow equals the YES value; any other value lets
        // filterFunction remove it.
        item.setShow(function.getIsShow() == FunctionDO.FunctionShowEnum.YES.getValue());
        return item;
    }
}

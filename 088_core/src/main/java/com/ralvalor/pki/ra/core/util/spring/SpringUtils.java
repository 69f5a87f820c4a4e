/*
 * Looks up a Spring bean by name by passing the call to SpringBeanUtils, for code that is not
 * itself a Spring bean.
 */
package com.ralvalor.pki.ra.core.util.spring;

import com.ralvalor.pki.core.utils.SpringBeanUtils;

/**
 * 从Spring容器中按名称取bean（供非Spring管理的类使用），即 {@link SpringBeanUtils}
 */
public class SpringUtils {

    public static Object getBean(String name) {
        return SpringBeanUtils.getBean(name);
    }
}

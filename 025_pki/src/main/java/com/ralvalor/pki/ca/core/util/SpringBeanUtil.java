package com.ralvalor.pki.ca.core.util;

import com.ralvalor.pki.core.utils.SpringBeanUtils;

/**
 * 在非Spring管理的类（线程等）中获取Spring Bean，即core.utils.SpringBeanUtils
 */
public class SpringBeanUtil extends SpringBeanUtils {
}

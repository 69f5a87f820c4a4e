package com.ralvalor.pki.core.utils.file;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel单元格注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcelCell {
	/**
	 * 表格列中文名称
	 */
	String title();

	/**
	 * 表格列宽度
	 */
	int width();

	/**
	 * 是否为日期的数据,Date类型
	 */
	boolean isDate();
}

package com.ralvalor.pki.vo.common;

/**
 * 分页参数
 */
public class PageVO {
}

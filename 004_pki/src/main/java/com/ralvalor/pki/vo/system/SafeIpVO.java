package com.ralvalor.pki.vo.system;

/**
 * IP白名单
 */
public class SafeIpVO {
}

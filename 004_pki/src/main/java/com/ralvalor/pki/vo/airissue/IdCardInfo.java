package com.ralvalor.pki.vo.airissue;

/**
 * 身份证信息
 */
public class IdCardInfo {
}

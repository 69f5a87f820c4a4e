package com.ralvalor.pki.vo.airissue;

/**
 * 空中发证证书查询请求
 */
public class CertSearchVO {
}

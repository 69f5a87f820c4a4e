package com.ralvalor.pki.vo.airissue;

/**
 * 空中发证证书吊销请求
 */
public class CertRevokeVO {
}

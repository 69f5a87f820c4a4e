package com.ralvalor.pki.vo.user;

import com.ralvalor.pki.vo.common.RevokeCertParam;

/**
 * 证书查询、吊销请求：签名证书序列号，或卡类型+卡号（字段见 RevokeCertParam）
 */
public class RevokeCertVo extends RevokeCertParam {
}

package com.ralvalor.pki.ra.service.manager.ak.xml.common;
/**
 * AK接口报文签名
 */
public class Signature {
}

/*
 * Names fixed application identifiers as constants. Each is an ItsAidInt, so 40963 encodes in two
 * value bytes.
 */
package com.ralvalor.pki.oer.gbt.asn1;

/**
 * 证书中授权的应用标识（AID）
 */
public class ItsAid extends ItsAidInt {

    // 红绿灯信息应用
    public static final ItsAid TRAFFIC_LIGHT_APPLICATION = new ItsAid(3619);
    // 非注册证书申请
    public static final ItsAid NON_REGISTRATION_CERTIFICATE_REQUEST = new ItsAid(40963);
    // 注册证书申请响应
    public static final ItsAid REGISTRATION_CERTIFICATE_RESPONSE = new ItsAid(40962);

    public ItsAid(int itsAid) {
        super(itsAid);
    }
}

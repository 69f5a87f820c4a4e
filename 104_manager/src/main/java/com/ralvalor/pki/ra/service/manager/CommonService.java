package com.ralvalor.pki.ra.service.manager;

import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;

/**
 * Builds a DoubleCode from a certificate serial number; one overload also takes certId.
 */
public interface CommonService {

    /**
     * 创建双码
     * @param certSN 证书序列号
     * @return DoubleCode
     */
    DoubleCode createDoubleCode(String certSN);

    /**
     * 创建双码
     * @param certSN 证书序列号
     * @return DoubleCode
     */
    DoubleCode createDoubleCode(String certSN, Long certId);
}

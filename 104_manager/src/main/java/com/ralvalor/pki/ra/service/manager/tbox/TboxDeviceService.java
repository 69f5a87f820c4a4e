package com.ralvalor.pki.ra.service.manager.tbox;

import com.ralvalor.pki.ra.core.common.Result;

/**
 * Only insertUpdateCertApply also takes the CA server address, port and SSL flag. Its port is a
 * boxed Integer, so it may be null. guidLength is a primitive int.
 */
public interface TboxDeviceService {

    /**
     * tbox注册用户
     * @param deviceNo
     * @param deviceType
     * @param deviceName
     * @param deviceDesc
     * @return
     */
    Result registerTboxDeviceUser(final String deviceNo, final int deviceType, final String deviceName, final String deviceDesc);

    /**
     * tbox获取设备信息
     * @param deviceNo
     * @param keyId
     * @return
     */
    Result getTboxDeviceInfo(final String deviceNo, final String keyId);

    /**
     * tbox获取证书申请
     * @param deviceNo
     * @param userCertDn
     * @return
     */
    Result insertIssueCertApply(final String deviceNo, final String userCertDn);

    /**
     * tbox获取证书更新
     * @param deviceNo
     * @param userCertDn
     * @return
     */
    Result insertUpdateCertApply(final String deviceNo, final String userCertDn, String signSn, Integer certValidity, boolean isUpdateKey);
}

package com.ralvalor.pki.ra.service.manager.tbox;

import com.ralvalor.pki.ra.core.common.Result;

/**
 * Only insertUpdateCertApply also takes the CA server address, port and SSL flag. Its port is a
 * boxed Integer, so it may be null. guidLength is a primitive int.
 */
public interface TboxDeviceService {

    /**
     * tbox注册用户
     * @param scepName SCEP设备名称
     * @param guidLength 设备GUID长度
     * @param sharedKey 共享密钥
     * @param data 输入的数据
     * @return
     */
    Result registerTboxDeviceUser(final String scepName, final int guidLength, final String sharedKey, final String data);

    /**
     * tbox获取设备信息
     * @param scepName SCEP设备名称
     * @param b64Data 设备数据
     * @return
     */
    Result getTboxDeviceInfo(final String scepName, final String b64Data);

    /**
     * tbox获取证书申请
     * @param scepName SCEP设备名称
     * @param b64Data 申请数据
     * @return
     */
    Result insertIssueCertApply(final String scepName, final String b64Data);

    /**
     * tbox获取证书更新
     * @param scepName SCEP设备名称
     * @param b64Data 更新数据
     * @return
     */
    Result insertUpdateCertApply(final String scepName, final String b64Data, String caServerIp, Integer port, boolean enableSsl);
}

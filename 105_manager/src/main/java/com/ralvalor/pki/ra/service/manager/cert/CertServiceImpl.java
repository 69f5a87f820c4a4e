/*
 * Reads a certificate's details from the CA business manager by signing serial number and returns
 * them either unchanged or reduced to the number of whole days left in the certificate's private
 * key usage period. Both methods issue the same manager call; the second parses the returned JSON
 * text and reads only the "extendsInfo" entry.
 */
package com.ralvalor.pki.ra.service.manager.cert;

import com.ralvalor.pki.core.json.JsonUtils;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.utils.CertExtendNameFinder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CertServiceImpl implements CertService {

    private static final Logger logger = LoggerFactory.getLogger(CertServiceImpl.class);

    @Autowired
    CaBusinessManager caBusinessManager;

    /**
     * 根据证书sn获取证书详情信息
     *
     * @param certSn
     * @return Result<String> {info : 证书详情信息}
     */
    @Override
    public Result getCertDetailInfo(String certSn) {
        // The manager's Result is passed through as is, so its info holds the detail JSON string
        // that getCertExtensions parses.
        return caBusinessManager.getCertDetailInfoBySingSn(certSn);
    }

    /**
     * 根据证书sn，获取证书扩展项
     *
     * @param certSn
     * @return Result<Map<String, Object>>
     */
    public Result getCertExtensions(String certSn) {
        try {
            Result extensionResult = new Result();
            Map<String, Object> extensionMap = new HashMap<>();

            Result certDetailInfoBySingSn = caBusinessManager.getCertDetailInfoBySingSn(certSn);
            // The info must be a JSON object string; a null or malformed value throws and ends in
            // the ServiceException below.
            Map<String, Object> certContentInfo = (Map<String, Object>) JsonUtils.json2Object((String) certDetailInfoBySingSn.getInfo(), Map.class);
            Map<String, Object> extendsInfo = (Map<String, Object>) certContentInfo.get("extendsInfo");
            Long leftKeyValidity = null;
            // When extendsInfo is missing or empty the returned map stays empty; otherwise it
            // always gets the usage-period key, whose value may be null.
            if (extendsInfo != null && !extendsInfo.isEmpty()) {
                String privateKeyName = CertExtendNameFinder.getExtendName(Extension.privateKeyUsagePeriod);
                //密钥剩余天数
                String privateKeyPeriodStr = (String) extendsInfo.get(privateKeyName);
                if (StringUtils.isNotEmpty(privateKeyPeriodStr)) {
                    //获取失效日期 yyyy年mm月dd日，hh:mm:ss
                    String privateKeyPeriod = privateKeyPeriodStr.substring(privateKeyPeriodStr.length() - 20).trim();
                    String privateKeyPeriodF = privateKeyPeriod.replace("年", "-").replace("月", "-").replace("日", "");
                    //过期时间-当前时间=剩余毫秒数   剩余毫秒数/(24*3600*1000)=剩余天数
                    leftKeyValidity = (DateUtils.stringToDate(privateKeyPeriodF, "yyyy-MM-dd HH:mm:ss").getTime() - DateUtils.getCurrentTimeMillis())
                            / (24 * 3600 * 1000L);
                    // A period already past by a day or more gives a negative count, which is
                    // clamped to 0.
                    if (leftKeyValidity < 0) {
                        leftKeyValidity = 0L;
                    }
                }
                extensionMap.put(privateKeyName, leftKeyValidity == null ? null : leftKeyValidity.intValue());
            }

            extensionResult.setInfo(extensionMap);
            return extensionResult;
        } catch (Exception e) {
            logger.error("获取证书扩展项异常", e);
            throw new ServiceException("获取证书扩展项异常");
        }
    }
}

/*
 * Reports license warnings by reading the current license through LicenseService and mapping the
 * outcome to either an error response or a list of ErrorEnum codes. An empty list means nothing to
 * warn about. Format and storage failures are written to resp as errors, and any exception becomes
 * an internal-server-error response.
 */
package com.ralvalor.pki.ca.securitymanager.web.license;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.manager.core.license.LicenseService;
import com.ralvalor.pki.ca.securitymanager.service.vo.LicenseVO;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LicenseController {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private LicenseService licenseService;

    /**
     * 查看当前License信息
     */
    @GetMapping(value = "/v1/license/info")
    public Object queryCurrentLicense(HttpServletResponse resp) {
        try {
            Result result = licenseService.getCurrentLicenseInfoByFile();
            // Collects warning codes. It is returned empty when the license is fine, is not
            // required, or failed with a code not handled below.
            List<Integer> errCodes = new ArrayList<>();
            if (!result.isSuccess()) {
                // 验证license文件格式是否正确
                if (result.getError().getCode() == ErrorEnum.LICENSE_DATA_BASE_ERROR.getCode() ||
                        result.getError().getCode() == ErrorEnum.LICENSE_ANALYSIS_ERROR.getCode()) {
                    // Unreadable or unstored license data is a hard error written to resp, not a
                    // warning code.
                    return result.getError().resp(resp);
                }

                // 硬件不匹配、已过期或未到生效日期时返回对应错误码
                if (result.getError().getCode() == ErrorEnum.LICENSE_DISK_SN_NOT_MATCHING.getCode() ||
                        result.getError().getCode() == ErrorEnum.LICENSE_BE_OVERDUE.getCode() ||
                        result.getError().getCode() == ErrorEnum.LICENSE_BEFORE_EFFECTIVE_DATE.getCode()) {
                    errCodes.add(result.getError().getCode());

                    // A single-element list, e.g. only the LICENSE_BE_OVERDUE code for an expired
                    // license.
                    return errCodes;
                }
                return errCodes;
            }
            // 校验剩余证书数量及剩余有效天数
            LicenseVO licenseVO = (LicenseVO) result.getInfo();
            // 不需要校验license
            if (licenseVO.getNeedLicense().intValue() == LicenseVO.IsNeedLicense.NO.getValue()) {
                // When needLicense equals NO, the remaining counts are not checked. A null
                // needLicense throws here and ends in the catch below.
                return errCodes;
            }
            // 剩余证书数量不足100
            if (licenseVO.getSurplusCertCount() != null &&
                    licenseVO.getSurplusCertCount() < 100) {
                // Null counts are skipped. A count of 99 adds this code, and 100 does not.
                errCodes.add(ErrorEnum.LICENSE_CERT_COUNT_LESS_THAN_100.getCode());
            }
            // 剩余有效天数不足30天
            if (licenseVO.getSurplusValidityDays() != null &&
                    licenseVO.getSurplusValidityDays() < 30L) {
                // Fewer than 30 remaining days adds this code, so 99 certificates and 10 days
                // yield both codes in that order.
                errCodes.add(ErrorEnum.LICENSE_PERMITTED_QUANTITY_LESS_THAN_300.getCode());
            }

            return errCodes;
        } catch (Exception e) {
            logger.error("获取当前license信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

}

/*
 * Exposes two HTTP endpoints for TBox-side devices. The POST endpoint validates a registration
 * body and accepts only three device types. It passes accepted requests to TboxDeviceService and
 * returns either the service's info payload or an error response. The GET endpoint makes a 16-byte
 * random nonce for a caller-supplied transaction ID and caches it as a BaseCMPInfo under that ID
 * in RaSdkCache. It returns the nonce Base64-encoded. The CMP confirm and error handlers look up
 * that same cached entry by transaction ID, so a nonce request must come before a transaction's
 * CMP messages.
 */
package com.ralvalor.pki.ra.openapi.tbox.api;

import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.cache.bean.BaseCMPInfo;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.openapi.tbox.common.TboxDeviceType;
import com.ralvalor.pki.ra.service.manager.tbox.TboxDeviceService;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 设备用户注册接口
 */
@RestController
public class TboxDeviceController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    TboxDeviceService tboxDeviceService;
    @Autowired
    RaSdkCache raSdkCache;

    /**
     * Tbox注册接口
     *
     * @param tBoxDeviceInfo
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/tbox/regist/device", method = RequestMethod.POST)
    public Object registerDeviceUser(@Valid @RequestBody TBoxDeviceInfo tBoxDeviceInfo, BindingResult bindResult, HttpServletResponse resp) {
        // The whole request body is logged as JSON before validation, so invalid input also
        // appears in the log.
        logger.info("TboxDeviceController.registerDeviceUser>>>>>>tBoxDeviceInfo:" + JsonUtils.object2Json(tBoxDeviceInfo));
        // Because BindingResult directly follows the @Valid parameter, Spring records validation
        // failures here instead of throwing, and this branch turns them into a parameter-error
        // response without calling the service.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    // Each field error is appended as "field=message,", and the trailing comma is
                    // cut off when the text is logged.
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("设备发起注册请求时参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        int deviceType = tBoxDeviceInfo.getDeviceType();
        // Only MOBILE_2, TBOX_5 and CAR_MACHINE_6 are accepted; any other numeric type is rejected
        // before the service is called.
        if (deviceType != TboxDeviceType.MOBILE_2.value
                && deviceType != TboxDeviceType.TBOX_5.value
                && deviceType != TboxDeviceType.CAR_MACHINE_6.value) {
            return ErrorEnum.TBOX_DEVICE_TYPE_IS_ERROR.resp(resp);
        }
        Result result = null;
        try {
            // Any exception from registration is logged and mapped to SERVER_INTERNAL_EXCEPTION
            // rather than propagated.
            result = tboxDeviceService.registerTboxDeviceUser(tBoxDeviceInfo.getDeviceNo(), deviceType,
                    tBoxDeviceInfo.getDeviceName(), tBoxDeviceInfo.getDeviceDesc());

        } catch (Exception e) {
            logger.error("设备发起注册请求异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            // A failed Result is rendered through its own resp method, so the service's error
            // reaches the client as-is.
            return result.resp(resp, result);
        }
        logger.info("TboxDeviceController.registerDeviceUser>>>>>>result:" + JsonUtils.object2Json(result.getInfo()));
        return result.getInfo();
    }

    /**
     * 生成roleNonce用于后续cmp消息的验签
     *
     * @param transId
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/tbox/ra/random", method = RequestMethod.GET)
    public Object genRandomNum(@RequestParam String transId, HttpServletResponse resp) {
        logger.info("TboxDeviceController.genRandomNum>>>>>>transId:" + transId);
        // The transaction ID is the cache key for the nonce, so a blank value is refused before
        // anything is generated or cached.
        if (StringUtils.isBlank(transId)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        byte[] raRecipNonce = new byte[16];
        // The pre-sized array is replaced by the generator's result; only its length of 16 is
        // passed in.
        raRecipNonce = genRandomByHsm(raRecipNonce.length);
        BaseCMPInfo baseCMPInfo = new BaseCMPInfo(null, raRecipNonce, transId, -1L, 0, null);
        // The entry cached here is what the CMP handlers later fetch with getRaOpenApiCmpInfo
        // using the same transaction ID text.
        raSdkCache.cacheRaOpenApiCmpInfo(transId, baseCMPInfo);
        // 16 random bytes encode to a 24-character Base64 string ending in "==".
        return Base64.toBase64String(raRecipNonce);
    }

    /**
     * 伪随机数替换硬件随机数
     *
     * @param length
     * @return
     */
    public static byte[] genRandomByHsm(int length) {
        // A new SecureRandom fills a fresh 16-byte array on each call.
        byte[] normalSenderNonce = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(normalSenderNonce);
        return normalSenderNonce;
    }

}

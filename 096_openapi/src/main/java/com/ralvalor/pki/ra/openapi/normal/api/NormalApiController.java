/*
 * Starts a CMP transaction by creating a random 16-byte nonce for the given transaction id. It
 * stores the nonce as a BaseCMPInfo in SdkCommonVariable's shared header map, keyed by that id,
 * and returns the nonce in Base64. Because the map key is the transaction id, a later request with
 * the same id replaces the earlier entry.
 */
package com.ralvalor.pki.ra.openapi.normal.api;

import com.ralvalor.pki.ra.cache.bean.BaseCMPInfo;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.openapi.core.constant.SdkCommonVariable;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 第三方系统（normal）CMP 事务登记接口
 */
@RestController
public class NormalApiController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 生成recipNonce并登记事务：/v1/normal/cmp 的各处理类按事务ID从 SdkCommonVariable 取 BaseCMPInfo
     *
     * @param transId 事务ID
     * @param resp 响应
     * @return Base64编码的recipNonce
     */
    @RequestMapping(value = "/v1/normal/ra/random", method = RequestMethod.GET)
    public Object genRandomNum(@RequestParam String transId, HttpServletResponse resp) {
        logger.info("NormalApiController.genRandomNum>>>>>>transId:" + transId);
        // Rejects null, empty or whitespace-only ids before anything is stored in the shared map.
        if (StringUtils.isBlank(transId)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // Sixteen random bytes encode to a 24-character Base64 string, including two '=' padding
        // characters.
        byte[] raRecipNonce = new byte[16];
        new SecureRandom().nextBytes(raRecipNonce);
        // put overwrites any existing entry for this transId, so only the newest nonce for a
        // transaction is kept.
        SdkCommonVariable.getHeaderMap().put(transId, new BaseCMPInfo(null, raRecipNonce, transId, -1L, 0));
        return Base64.toBase64String(raRecipNonce);
    }
}

/*
 * Serves the third-party application certificate endpoints under /v1/thirdApp: a paged certificate
 * list and certificate issuance delivered as a zip download. The list call passes its optional
 * filters and required paging values to ThirdAppCertService.pageList and returns that Result
 * unchanged. Issuance checks its two body fields first. Only then does it turn the HTTP response
 * into a binary attachment and hand the response output stream to the service, which writes the
 * archive.
 */
package com.ralvalor.pki.controller.thirdApp;

import com.ralvalor.pki.api.thirdApp.ThirdAppCertService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/thirdApp")
public class ThirdAppCertController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ThirdAppCertService thirdAppCertService;

    /**
     * 获取第三方应用证书列表
     */
    @GetMapping(value = "/cert")
    public Object getCertList(@RequestParam(value = "dn", required = false) String dn,
                                            @RequestParam(value = "sn",required = false) String sn,
                                            @RequestParam(value = "status", required = false) Integer status,
                                            @RequestParam(value = "pageNo") Integer pageNo,
                                            @RequestParam(value = "pageSize") Integer pageSize) {
        logger.debug("收到获取第三方应用证书列表请求");
        // dn, sn and status may be null when omitted; pageNo and pageSize are required, so Spring
        // rejects a request that lacks them before this method runs.
        Result result = thirdAppCertService.pageList(dn, sn, status, pageNo, pageSize);
        logger.debug("获取第三方应用证书列表请求处理结束，[{}]",result);
        return result;
    }

    /**
     * 第三方应用证书签发
     * @param params {id: 应用id, validity: 证书有效期}
     * @return 证书签发结果
     */
    @PostMapping(value = "/cert")
    public Object issueThirdAppCert(@RequestBody Map<String, Object> params, HttpServletResponse resp)  throws IOException {
        Object id = params.get("id");
        Object validity = params.get("validity");
        logger.debug("收到第三方应用证书签发请求");
        // The check runs before the response is reset, so a missing field still yields an ordinary
        // Result body rather than an attachment.
        if(null == id || null == validity){
            logger.debug("第三方应用证书签发参数缺失");
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // 通知浏览器返回二进制文件流
        resp.reset();
        // The download name carries the current time in yyyyMMddHHmmss form, so each issuance gets
        // a distinct, sortable file name.
        resp.setHeader("Content-Disposition", "attachment; filename=" + "ApplyCert_" + DateTimeUtil.dateToStr(new Date(), "yyyyMMddHHmmss") + ".zip");
        resp.setContentType("application/octet-stream;charset=UTF-8");
        OutputStream os = resp.getOutputStream();
        // The id goes through its string form, so a JSON number or a numeric string both become a
        // Long. Validity is cast directly and must arrive as a JSON integer, not as a string.
        Result result = thirdAppCertService.issueThirdAppCert(Long.valueOf(String.valueOf(id)), (Integer) validity, os);
        logger.debug("第三方应用证书签发成功，[{}]",result);
        return result;
    }
}

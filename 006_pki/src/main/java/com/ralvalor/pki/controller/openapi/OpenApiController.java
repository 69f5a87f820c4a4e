/*
 * Exposes REST endpoints under /v1/openapi that let an external application register users, issue,
 * query and revoke user certificates, and read the CA base DN. Each endpoint passes the request to
 * a service. Every handler calls authenticate first and returns SIGN_VERIFY_FAILED when it fails,
 * so no service is reached for a rejected request. Without an sn header, authenticate accepts only
 * a caller IP known to ThirdAppDao. With an sn header, it checks the stored signing certificate,
 * the timestamp window and the signData format, then verifies the signature with that
 * certificate's public key.
 */
package com.ralvalor.pki.controller.openapi;

import com.ralvalor.pki.api.openapi.OpenApiCertService;
import com.ralvalor.pki.api.thirdApp.ThirdAppCertService;
import com.ralvalor.pki.api.user.UserService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.util.IpUtils;
import com.ralvalor.pki.dao.thirdApp.ThirdAppDao;
import com.ralvalor.pki.models.ThirdAppCertDO;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.user.IssueUserCertVo;
import com.ralvalor.pki.vo.user.RevokeCertVo;
import com.ralvalor.pki.vo.user.UserInfoVo;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 开放接口：第三方应用为终端用户注册、申请、查询、吊销证书，获取CA的BaseDn。
 * 调用方以请求头 sn（第三方应用签名证书序列号）、timestamp、signData（Base64(sn:timestamp)）、sign（signData的签名）
 * 表明身份；不带签名的请求须来自已登记的第三方应用IP
 */
@RestController
@RequestMapping("/v1/openapi")
public class OpenApiController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** 请求时间戳允许的偏差（毫秒） */
    @Value("${openapi.timestamp.tolerance:300000}")
    private long timestampTolerance;

    @Autowired
    private OpenApiCertService openApiCertService;

    @Autowired
    private UserService userService;

    @Autowired
    private ThirdAppCertService thirdAppCertService;

    @Autowired
    private ThirdAppDao thirdAppDao;

    @PostMapping({"/user", "/register/user"})
    public Object registerUser(@RequestBody UserInfoVo userInfoVo, HttpServletRequest request) {
        if (!authenticate(request)) {
            return Result.failure(ErrorEnum.SIGN_VERIFY_FAILED);
        }
        return userService.createUser(userInfoVo);
    }

    @PostMapping("/cert")
    public Object issueCert(@Valid @RequestBody IssueUserCertVo issueUserCertVo, BindingResult bindingResult,
                            HttpServletRequest request) throws Exception {
        if (!authenticate(request)) {
            return Result.failure(ErrorEnum.SIGN_VERIFY_FAILED);
        }
        // Authentication runs before validation, so a rejected caller gets SIGN_VERIFY_FAILED even
        // with an invalid body.
        if (bindingResult.hasErrors()) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        return openApiCertService.createUserCert(issueUserCertVo);
    }

    @PostMapping("/cert/query")
    public Object queryCert(@RequestBody RevokeCertVo revokeCertVo, HttpServletRequest request) throws Exception {
        if (!authenticate(request)) {
            return Result.failure(ErrorEnum.SIGN_VERIFY_FAILED);
        }
        return openApiCertService.queryUserCert(revokeCertVo);
    }

    @PostMapping("/cert/revoke")
    public Object revokeCert(@RequestBody RevokeCertVo revokeCertVo, HttpServletRequest request) throws Exception {
        if (!authenticate(request)) {
            return Result.failure(ErrorEnum.SIGN_VERIFY_FAILED);
        }
        return openApiCertService.deleteUserCert(revokeCertVo);
    }

    @GetMapping("/baseDn")
    public Object getCaBaseDn(HttpServletRequest request) {
        if (!authenticate(request)) {
            return Result.failure(ErrorEnum.SIGN_VERIFY_FAILED);
        }
        return openApiCertService.getCaBaseDn();
    }

    /**
     * 带 sn 请求头时验证第三方应用签名证书（正常、未过期）对 signData 的签名及时间戳；否则校验来源IP
     */
    private boolean authenticate(HttpServletRequest request) {
        String sn = request.getHeader("sn");
        // A null, empty or whitespace-only sn switches to the IP-only check.
        if (StringUtils.isBlank(sn)) {
            String ip = IpUtils.getIpAddress(request);
            boolean registered = thirdAppDao.ipExists(ip);
            if (!registered) {
                logger.info("开放接口调用来源IP[{}]未登记", ip);
            }
            return registered;
        }
        String timestamp = request.getHeader("timestamp");
        String signData = request.getHeader("signData");
        String sign = request.getHeader("sign");
        // The lookup sits outside the try, so an exception it throws propagates to the handler
        // instead of returning false.
        ThirdAppCertDO certDO = thirdAppCertService.querySignCertBySn(sn);
        try {
            // Checks short-circuit in order: isNumeric rejects a null timestamp before parseLong,
            // and a numeric string too long for a long throws and is caught below. With the
            // default 300000 ms tolerance, a timestamp 400000 ms away from the server clock in
            // either direction fails, since 400000 > 300000.
            if (null == certDO || CertStatusEnum.NORMAL.value != certDO.getStatus()
                    || certDO.getNotAfterTime().before(new Date()) || !StringUtils.isNumeric(timestamp)
                    || Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > timestampTolerance
                    || !Base64.toBase64String((sn + ":" + timestamp).getBytes(StandardCharsets.UTF_8))
                    .equals(signData) || null == sign) {
                logger.info("开放接口身份验证失败，sn[{}]", sn);
                return false;
            }
            X509Certificate cert = CertUtil.readCert(certDO.getSignCertData());
            // The algorithm name follows the certificate's key algorithm, and the BC provider must
            // be registered or getInstance throws.
            Signature signature = Signature.getInstance(CertUtil.getSignAlgName(CertUtil.getAlg(cert.getPublicKey())),
                    "BC");
            signature.initVerify(cert.getPublicKey());
            // The signature covers the UTF-8 bytes of the Base64 signData text, not the raw
            // sn:timestamp string.
            signature.update(signData.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign));
        } catch (Exception e) {
            logger.info("开放接口签名验证失败，sn[{}]", sn, e);
            return false;
        }
    }
}

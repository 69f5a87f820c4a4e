/*
 * Exposes two JSON endpoints that call the CA's CMP service directly, with no CMP message around
 * the request. The apply endpoint first checks the request and works out a validity window. It
 * then reads the public key and subject DN from the P10, reserves a signing and encryption serial
 * pair, and issues the double certificate under a template that carries only that window. Last, it
 * acknowledges the issuance under the signing serial's hex form. The revoke endpoint passes a
 * serial and reason to the service's single-certificate revocation. Errors are written through
 * ErrorEnum.resp onto the servlet response and returned as the body.
 */
package com.ralvalor.pki.ca.openapi.api.yc;

import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCertSnVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.openapi.api.yc.bean.UserCertReq;

import java.security.PublicKey;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.time.DateUtils;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.OptionalValidity;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class  PressureTestController {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private OpenApiCMPService openApiCMPService;

    /**
     * 申请用户双证书
     * @param userCertReq
     * @param resp
     * @return
     */
    @RequestMapping(value = "/openapi/v1/applyCert", method = RequestMethod.POST)
    public Object IssueDoubleCert(@RequestBody UserCertReq userCertReq, HttpServletResponse resp) {
        logger.debug("请求参数:[{}]", userCertReq);
        // 1. 验证入参
        if (null == userCertReq.getUsername() || null == userCertReq.getIdNum() || null == userCertReq.getP10()) {
            // Any one of username, ID number or P10 being null rejects the request; empty strings
            // pass this check and fail later, if at all.
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // 2. 处理时间
        //默认证书开始时间
        Date notBefore = new Date();
        //默认证书结束时间（签发时按模板最大有效期截短）
        Date notAfter = ((CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID)).getCaCert().getNotAfter();
        // The request's dates replace the defaults only when both are present; if either is null,
        // the window runs from now to the admin CA certificate's end date.
        if (null != userCertReq.getNotBefore() && null !=userCertReq.getNotAfter()){
            try {
                notBefore = DateUtils.parseDate(userCertReq.getNotBefore(),"yyyy-MM-dd HH:mm:ss");
                notAfter = DateUtils.parseDate(userCertReq.getNotAfter(), "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                // A parse failure in either date rejects the whole request, so a value that does
                // not match the pattern, such as one without seconds, never reaches issuance.
                return ErrorEnum.TIME_FORMAT_IS_ERROR.resp(resp);
            }
        }

        // 3. 入参处理
        PublicKey publicKey;
        X500Name dn;
        try{
            // The key and the DN both come from the same P10 string, and an exception in either
            // step is reported as P10_FORMAT_ERROR.
            publicKey = CertUtil.getPublicKeyFromP10(userCertReq.getP10());
            dn = new X500Name((String) CertUtil.getDnFromP10(userCertReq.getP10()));
        }catch (Exception e){
            return ErrorEnum.P10_FORMAT_ERROR.resp(resp);
        }

        // No confirm message follows this API: the pair is confirmed at once under its signing serial.
        UserCertSnVO sns = openApiCMPService.getUserCertSn();
        // The signing serial in lowercase hex, e.g. 255 becomes "ff", serves both as the request
        // id given to issuance and as the key for the acknowledgement below.
        String reqId = sns.getSignSn().toString(16);
        Result result = openApiCMPService.doIssueUserDoubleCert(sns.getSignSn(), sns.getEncSn(), publicKey, dn,
                userCertReq.getTempNo(), null, new CertTemplateBuilder().setValidity(
                        new OptionalValidity(new Time(notBefore), new Time(notAfter))).build(), 1L, reqId);
        if(!result.isSuccess()) return result.getError().resp(resp);
        // Reached only after a successful issuance, so a failed issuance is never acknowledged.
        openApiCMPService.doAckCertIssueStatus(reqId);
        return result.getInfo();
    }

    /**
     * 撤销用户双证书
     * @param sn
     * @param reason
     * @param resp
     * @return
     */
    @RequestMapping(value = "/openapi/v1/revokeCert", method = RequestMethod.DELETE)
    public Object RevokeUserCert(@RequestParam String sn, @RequestParam Integer reason, HttpServletResponse resp) {
        logger.debug("请求参数,sn:[{}],reason:[{}]", sn, reason);
        if (null == sn){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        if (null == reason)
            reason = 1;

        // The serial string is passed on as received, with no hex or case conversion here, unlike
        // the CMP revocation handler, which derives a lowercase hex serial itself.
        Result result = openApiCMPService.doRevokeUserCert(sn, 2,
                true, reason, null, false);
        if(!result.isSuccess()) return result.getError().resp(resp);
        return result.getInfo();
    }
}
